/*
 * Builds the form for an email verification-code check and hands it to a shared Post instance,
 * which delivers the reply to the caller's callback.
 */
package com.weldatra.paysdk.http.checknum;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.weldatra.paysdk.bean.SdkDomain;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.Post;

import java.util.HashMap;
import java.util.Map;

public class CheckMailCode {

    public Context context;
    public Post post;

    /**
     * The post field must be assigned before this call because it is dereferenced directly. The
     * same Post object is returned to the caller.
     */
    public Post postIsMailCode(String code, String email, RequestCallBack<String> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("email", email);
        map.put("game_id", SdkDomain.getInstance().getGameId());
        String checkUrl = MCHConstant.getInstance().getCheckMailCode();
        post.post(2, checkUrl, map, callBack);
        return post;
    }


}
