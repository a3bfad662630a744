/*
 * Reports a payment order number to the server's pay/payReport endpoint through a caller-supplied
 * Post, then shows a toast with the outcome. The caller sets the public context and post fields
 * and then calls upLoadOrder. The shared callback reads the code field of the JSON reply, toasts
 * success for 200 and failure for 500, and shows a server-error toast when the request itself
 * fails.
 */
package com.weldatra.paysdk.http.checknum;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.Post;
import com.weldatra.paysdk.http.RequestParamUtil;
import com.weldatra.paysdk.utils.MCLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadOrder {
    private final String TAG = "CheckRequest";

    public Context context;
    public Post post;

    public Post upLoadOrder(String payOrder) {
        Map<String, String> map = new HashMap<>();
        map.put("pay_order", payOrder);

        // The path is appended directly to the configured base address, so that address needs a
        // trailing slash to form a valid URL.
        String uploadUrl = MCHConstant.getInstance().getIpAddress() + "pay/payReport";
        post.post(1, uploadUrl, map, callBack);

        return post;
    }


    RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            //请求成功执行的方法

            RequestParamUtil.ResultCode(post);
            String result = RequestParamUtil.Result(responseInfo);


            // These default to empty strings, so an unparseable reply falls through the switch and
            // shows no toast.
            String status = "";
            String code = "";
            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.optString("status");
                code = jsonObject.optString("code");
                msg = jsonObject.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (code) {
                case "200":
                    ToastUtil.show(context, "订单上传成功");
                    break;
                case "500":
                    ToastUtil.show(context, "订单上传失败");
                    break;
            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            // The exception code is turned into a string only so it can be logged.
            String code = e.getExceptionCode() + "";
            MCLog.e(TAG, "onFailure " + code);

            MCLog.e(TAG, "onFailure " + s);
            ToastUtil.show(context, "服务器开小差");
        }
    };

}
