/*
 * Sends the order report and the mail code check through Post against PlatformServer. The order
 * tests read the outcome from toasts: success, a refused repeat, an unreachable host and an
 * unparseable answer. The mail test reads the decoded answer through a RequestCallBack.
 */
package com.weldatra.paysdk.http;

import static org.junit.Assert.assertEquals;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.checknum.CheckMailCode;
import com.weldatra.paysdk.http.checknum.UploadOrder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** The order report and the mail code check, both sent through Post. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * One UploadOrder reused by each test; setUp gives it the application context and a fresh
     * Post.
     */
    private final UploadOrder order = new UploadOrder();

    @Before
    public void setUp() {
        PlatformServer.start();
        PlatformServer.clear();
        order.context = RuntimeEnvironment.getApplication();
        order.post = new Post();
    }

    @Test
    public void orderReportShowsTheServersVerdict() throws Exception {
        order.upLoadOrder("order-1");
        Wait.until(() -> "订单上传成功".equals(ShadowToast.getTextOfLatestToast()));
        PlatformServer.Request r = PlatformServer.requests().get(0);
        assertEquals("/sdk/pay/payReport", r.path);
        assertEquals("order-1", r.params.get("pay_order"));
    }

    @Test
    public void orderReportFailureRefusalAndBadAnswer() throws Exception {
        // Points the host at port 1, where nothing listens; the finally block restores it so later
        // requests reach the server again.
        MCHConstant.getInstance().setHost("http://127.0.0.1:1");
        try {
            order.upLoadOrder("order-2");
            Wait.until(() -> "服务器开小差".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            MCHConstant.getInstance().setHost(PlatformServer.BASE);
        }
        order.upLoadOrder("order-3");
        Wait.until(() -> "订单上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same order reported twice: the first report succeeds and the repeat is answered as a
        // failure.
        order.upLoadOrder("order-3");
        Wait.until(() -> "订单上传失败".equals(ShadowToast.getTextOfLatestToast()));
        order.post = answering("<html>");
        order.upLoadOrder("order-4");
        // The "<html>" answer adds no toast, so the count stays at the three shown before.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void mailCodeAnswerReachesTheCallback() throws Exception {
        final List<String> got = new ArrayList<>();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                got.add(RequestParamUtil.Result(responseInfo));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                got.add("failure " + msg);
            }
        };
        CheckMailCode check = new CheckMailCode();
        check.post = new Post();
        String email = "player@mail.example";
        // The code comes from PlatformServer for this address, so the check is expected to
        // succeed.
        check.postIsMailCode(PlatformServer.mailCode(email), email, callBack);
        Wait.until(() -> got.size() == 1);
        // RequestParamUtil.Result turns the Base64 answer back into the JSON text.
        assertEquals("{\"code\":200,\"msg\":\"验证成功\"}", got.get(0));
        assertEquals("101", PlatformServer.requests().get(0).params.get("game_id"));
    }

    /** A Post whose server answers the given JSON text (Base64, as the platform does). */
    private static Post answering(final String json) {
        // Overrides post to call onSuccess at once on the calling thread with the Base64 of the
        // given text, without any network request.
        return new Post() {
            @Override
            public void post(int requestType, String url, Map<String, String> map, RequestCallBack<String> callBack) {
                String body = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
                callBack.onSuccess(new ResponseInfo<>(body));
            }
        };
    }
}
