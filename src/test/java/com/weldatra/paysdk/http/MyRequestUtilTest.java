package com.weldatra.paysdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/** The plain GET / form POST the game lists and one-key login use. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestUtilTest {

    @Test
    public void answersAreHandedOverAsTheyAreAndFailuresAreNot() throws Exception {
        PlatformServer.start();
        Context app = RuntimeEnvironment.getApplication();
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        MyRequestUtil.MyCallback callback = new MyRequestUtil.MyCallback() {
            @Override
            public void onSuccess(String data) {
                got.add(data);
            }
        };
        MyRequestUtil.getInstance().getRequest(app, "https://games.sdk.example/api/more_games/game_list", callback);
        assertEquals("200", new JSONObject(got.get(0)).getString("code"));
        MyRequestUtil.getInstance().getRequest(app, PlatformServer.BASE + "/missing", callback);
        MyRequestUtil.getInstance().getRequest(app, "http://127.0.0.1:1/", callback);
        assertEquals(1, got.size());

        Map<String, String> form = new HashMap<>();
        form.put("game_id", "101");
        form.put("token", "SY13800000003");
        MyRequestUtil.getInstance().postRequest(app, PlatformServer.BASE + "/sdk/user/secret_free_login", form, callback);
        Wait.until(() -> got.size() == 2);
        assertTrue(got.get(1).matches("[A-Za-z0-9+/=]+"));
        assertEquals("SY13800000003", PlatformServer.requests().get(PlatformServer.requests().size() - 1).params.get("token"));
    }
}
