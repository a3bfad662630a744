/*
 * Posts each account request process with logged-in user 1001 and checks what reaches
 * PlatformServer and what comes back through a Wait.Inbox. Each inbox entry is expected as the
 * message code, a colon, then the answer text. The first test checks six processes at once; the
 * second that no request is sent without a handler; the third that a refusal, an answer that can't
 * be parsed and a network failure each reach the handler with their own code.
 */
package com.weldatra.paysdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.DHJLProcess;
import com.weldatra.paysdk.http.process.RealNameStatusProcess;
import com.weldatra.paysdk.http.process.ShareProcess;
import com.weldatra.paysdk.http.process.SignDetProcess;
import com.weldatra.paysdk.http.process.SignInProcess;
import com.weldatra.paysdk.http.process.TiXianProcess;
import com.weldatra.paysdk.http.request.SignInRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/** The account requests, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    @Before
    public void setUp() {
        // Starts the server if needed and clears its recorded requests, so each test counts only
        // its own.
        PlatformServer.start();
        PlatformServer.clear();
        UserLogin user = new UserLogin();
        user.setAccountUserId("1001");
        // Logs user 1001 in; every process below reads the user id from this login.
        LoginModel.instance().loginSuccess(false, true, user);
    }

    @Test
    public void eachRequestPostsUserAndGameAndHandsTheAnswerOver() throws Exception {
        final Wait.Inbox inbox = new Wait.Inbox();
        new SignInProcess().post(inbox);
        new SignDetProcess().post(inbox);
        new TiXianProcess().post(inbox);
        new ShareProcess().post(inbox);
        DHJLProcess records = new DHJLProcess();
        records.setNum("2");
        records.post(inbox);
        new RealNameStatusProcess(RuntimeEnvironment.getApplication()).post(inbox);
        // The six answers arrive in any order, so the test waits only for the count and checks
        // each entry the same way.
        Wait.until(() -> inbox.got.size() == 6);

        for (String got : inbox.got) {
            // Code 1 followed by the answer JSON, whose data echoes the user id sent and the game
            // id 101.
            assertTrue(got, got.startsWith("1:"));
            JSONObject data = new JSONObject(got.substring(2)).getJSONObject("data");
            assertEquals("1001", data.getString("user_id"));
            assertEquals("101", data.getString("game_id"));
        }
        Set<String> paths = new HashSet<>();
        for (PlatformServer.Request r : PlatformServer.requests()) {
            paths.add(r.path);
            if (r.path.endsWith("exchange_record")) {
                // setNum("2") is sent as the page parameter p, and the exchange-record request
                // also carries type 3.
                assertEquals("2", r.params.get("p"));
                assertEquals("3", r.params.get("type"));
            }
            if (r.path.endsWith("real_name_status")) {
                assertEquals("0", r.params.get("promote_id"));
            }
        }
        // Six distinct paths confirm that each process posted to its own endpoint.
        assertEquals(6, paths.size());
    }

    @Test
    public void nothingIsSentWithoutHandler() throws Exception {
        // With a null handler, neither process sends anything; Wait.quiet gives a late request
        // time to arrive before the empty check.
        new ShareProcess().post(null);
        new SignInProcess().post(null);
        Wait.quiet();
        assertTrue(PlatformServer.requests().isEmpty());
    }

    @Test
    public void refusedBadAndFailedAnswersReachTheHandler() throws Exception {
        final Wait.Inbox inbox = new Wait.Inbox();
        // A body that carries a game id but no user id.
        String noUser = RequestParamUtil.getRequestParamString(Collections.singletonMap("game_id", "101"));
        RequestParams params = new RequestParams();
        params.setBodyEntity(new StringEntity(noUser));
        // The sign endpoint refuses the missing user id, the agreement page is not JSON, and port
        // 1 refuses the connection, giving codes 2, 2 and 50.
        new SignInRequest(inbox).post(MCHConstant.getInstance().getUserSign(), params);
        new SignInRequest(inbox).post(MCHConstant.getInstance().getUserAgreementUrl(), params);
        new SignInRequest(inbox).post("http://127.0.0.1:1/sdk/user/sign_in", params);
        Wait.until(() -> inbox.got.size() == 3);
        // Compared as sets because the three answers can arrive in any order.
        assertEquals(new HashSet<>(java.util.Arrays.asList("2:参数错误", "2:解析数据异常", "50:网络异常")),
                new HashSet<>(inbox.got));
    }
}
