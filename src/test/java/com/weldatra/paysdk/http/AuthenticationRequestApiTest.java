/*
 * Calls the real-name Retrofit API directly, with the game URL read from the assets as base URL,
 * and checks the form reaches PlatformServer and the raw JSON body comes back.
 */
package com.weldatra.paysdk.http;

import static org.junit.Assert.assertEquals;

import com.weldatra.paysdk.utils.AssetsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import stubserver.PlatformServer;

/** The real-name calls through Retrofit on gameurl. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationRequestApiTest {

    @Test
    public void authenticationAndGetMobilePostTheirFormAndReturnTheBody() throws Exception {
        PlatformServer.start();
        PlatformServer.clear();
        // The base URL comes from AssetsUtils, the same source the SDK uses, so these requests
        // reach the local server.
        String gameUrl = AssetsUtils.getInstance().getGameUrl(RuntimeEnvironment.getApplication());
        AuthenticationRequestApi api = new Retrofit.Builder().baseUrl(gameUrl).build()
                .create(AuthenticationRequestApi.class);

        Map<String, String> form = new HashMap<>();
        form.put("name", "张三");
        form.put("id_card", "11010519491231002X");
        form.put("mobile", "13800000002");
        // execute() runs the call synchronously; the body is read as a string and parsed as JSON.
        JSONObject answer = new JSONObject(api.authentication(form).execute().body().string());
        assertEquals("一致", answer.getString("result"));
        assertEquals("张三", PlatformServer.requests().get(0).params.get("name"));

        Map<String, String> token = new HashMap<>();
        // A token made of a prefix and a phone number; the server answers with that phone number.
        token.put("token", "SY13800000002");
        answer = new JSONObject(api.getMobile(token).execute().body().string());
        assertEquals("13800000002", answer.getString("mobile"));
    }
}
