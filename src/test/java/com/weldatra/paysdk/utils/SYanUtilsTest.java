/*
 * Drives SYanUtils one-key login end to end under Robolectric against the local PlatformServer.
 * The test sets the device's phone number, the one-key login stub turns it into a token, and the
 * user reaches the test through the login callback once the main looper runs. The tests check the
 * user fields, register events logged only for a new account, the platform's refusal message, and
 * the toast when there is no number.
 */
package com.weldatra.paysdk.utils;

import static com.weldatra.open.MCApplicationTest.assertLogged;
import static com.weldatra.open.MCApplicationTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.weldatra.paysdk.http.Wait;
import com.weldatra.paysdk.entity.UserLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SYanUtilsTest {

    private Activity activity;
    /**
     * A one-slot array, so the login lambda can store the result that the test then polls.
     */
    private final UserLogin[] user = new UserLogin[1];

    @Before
    public void setUp() {
        PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Grants READ_PHONE_STATE so that reading the line-1 phone number is permitted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void phone(String number) {
        TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(number);
    }

    private UserLogin oneKeyLogin() throws Exception {
        // Cleared first, so Wait.until waits for this call's answer and not an earlier one.
        user[0] = null;
        SYanUtils.openDialog(activity, login -> user[0] = login, null);
        Wait.until(() -> user[0] != null);
        return user[0];
    }

    @Test
    public void oneKeyLoginGivesTheUserAndLogsANewAccount() throws Exception {
        // A clock-derived number gives a new account on each run: nanoTime ending in 123456789
        // gives 13000000000 + 123456789 = 13123456789, a number the server has not seen.
        String number = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
        phone("+86" + number);
        SYanUtils.setStyle(activity, null);
        assertLogged("setRelativeCustomView(android.widget.TextView",
                "setAppPrivacyOne(用户协议, http://127.0.0.1:18080/mobile/user/protocol)",
                "setPrivacyText(我已阅读并同意, 和, 和, 和, 并授权游戏中心获取本机号码)");

        UserLogin login = oneKeyLogin();
        assertEquals(number, login.getUserName());
        assertEquals("1", login.getLoginStatus());
        assertFalse(login.getUserID().isEmpty());
        assertLogged("GameReportHelper: onEventRegister(oneKey, true)", "ActionUtils: onRegister(Mobile, true)",
                "TurboAgent: onRegister()");

        // Logs are cleared, so the second login with the same number can be checked for the
        // absence of a register event.
        ShadowLog.reset();
        assertEquals(login.getUserID(), oneKeyLogin().getUserID());
        assertFalse(logs().contains("onEventRegister"));

        phone("+8623000000000"); // a token the platform refuses: no "data" in its answer
        UserLogin refused = oneKeyLogin();
        assertEquals("token无效", refused.getLoginMsg());
        assertFalse("1".equals(refused.getLoginStatus()));
    }

    @Test
    public void noNumberToasts() {
        phone(null);
        SYanUtils.openDialog(activity, login -> user[0] = login, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("没有sim卡"));
    }
}
