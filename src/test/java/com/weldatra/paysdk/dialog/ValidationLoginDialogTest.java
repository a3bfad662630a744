/*
 * Shows ValidationLoginDialog over a plain activity and drives the phone-code login end to end
 * against PlatformServer and LogServer. Setup logs any user out, then shows the dialog. The
 * helpers find views by resource name and tap them only after two seconds of idle time, so the
 * listeners' burst guard never drops a tap. sendCode waits until the server has recorded a code,
 * which the login tests then type in. The tests cover a successful login and what it reports,
 * phone and agreement checks, restoring the dialog after recreation, and the two links that leave
 * it.
 */
package com.weldatra.paysdk.dialog;

import static com.weldatra.open.MCApplicationTest.assertLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldatra.paysdk.http.Wait;
import com.weldatra.open.MCApplicationTest;
import com.weldatra.paysdk.activity.MCHTransparencyActivity;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.LogServer;
import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ValidationLoginDialogTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    private ValidationLoginDialog dialog;

    @Before
    public void showDialog() {
        PlatformServer.start();
        LogServer.start();
        // Starts each test logged out, so PersonalCenterModel has no user id until a login
        // succeeds.
        LoginModel.instance().loginFail();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        dialog = new ValidationLoginDialog.Builder().show(activity, activity.getFragmentManager());
        // Idling the main looper lets the fragment transaction run, so the dialog's view exists
        // before the first lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves ids by name through MCHInflaterUtils, as the dialog's layout does, instead of
     * through R fields.
     */
    private View view(String name) {
        return dialog.getView().findViewById(MCHInflaterUtils.getIdByName(activity, "id", name));
    }

    private void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    /** A user's tap, after a pause longer than the listeners' burst guard. */
    private void tap(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // checkedPerformClick fails the test if the view can't be clicked, instead of silently
        // doing nothing.
        assertTrue(name, shadowOf(view(name)).checkedPerformClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns once the server holds a code for this phone; tests read it with
     * PlatformServer.lastCode.
     */
    private void sendCode(final String phone) throws Exception {
        type("edt_mc_phone_login_account", phone);
        tap("iv_mch_login_validation");
        Wait.until(() -> PlatformServer.lastCode(phone) != null);
    }

    @Test
    public void rightCodeLogsIn() throws Exception {
        sendCode("13900000001");
        type("edt_mc_platform_login_validation", PlatformServer.lastCode("13900000001"));
        tap("btn_mc_platform_login");
        Wait.until(() -> PersonalCenterModel.getInstance().getUserId() != null);
        final String uid = PersonalCenterModel.getInstance().getUserId();
        // The login report reaches LogServer asynchronously; the wait ends once an
        // ods_uid_login_log event contains the new user id.
        Wait.until(() -> LogServer.events().stream()
                .anyMatch(e -> e.table.equals("ods_uid_login_log") && e.json.contains(uid)));
        assertLogged("GeetestCaptcha: verify()", "MobclickAgent: onEvent(__login, {userid=" + uid + "})",
                "ActionUtils: onLogin(Mobile, true)", "BaiduAction: logAction(LOGIN)");
        // Checks that no logged line contains the "token" key from the login answer.
        assertFalse(MCApplicationTest.logs().contains("\"token\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void sendCodeChecksThePhone() throws Exception {
        // Seven digits is not a phone number: the send is refused with a toast, and the assertion
        // at the end checks that it never reached the server.
        type("edt_mc_phone_login_account", "1390000");
        tap("iv_mch_login_validation");
        assertTrue(ShadowToast.showedToast("请输入正确的手机号"));
        sendCode("13900000002");
        // After a valid send, the button shows a countdown ending in the resend text.
        assertTrue(((TextView) view("iv_mch_login_validation")).getText().toString().endsWith("s后重新发送"));
        assertFalse(PlatformServer.requests().stream().anyMatch(r -> "1390000".equals(r.params.get("phone"))));
    }

    @Test
    public void loginIsRefusedWithoutPhoneAgreementOrRightCode() throws Exception {
        tap("btn_mc_platform_login");
        assertTrue(ShadowToast.showedToast("手机号码不能为空"));
        type("edt_mc_phone_login_account", "13900000003");
        // The agreement starts accepted, so this tap clears it and the next login is refused;
        // tapping txt_mc_read sets it again, so the wrong code does reach the server.
        tap("btn_mc_read");
        tap("btn_mc_platform_login");
        assertTrue(ShadowToast.showedToast("请阅读并同意用户注册协议"));
        tap("txt_mc_read");
        type("edt_mc_platform_login_validation", "000000");
        tap("btn_mc_platform_login");
        // The server's refusal shows up only as a log line from VerifyCodeLoginRequest; once that
        // appears, no user id has been stored and the dialog stays open.
        Wait.until(() -> MCApplicationTest.logs().contains("VerifyCodeLoginRequest: msg:验证码错误"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PersonalCenterModel.getInstance().getUserId());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void theDialogComesBackWhenItsActivityIsRecreated() {
        // The dialog is found again by its tag in the new activity's fragment manager and must be
        // showing.
        controller.recreate();
        ValidationLoginDialog again = (ValidationLoginDialog) controller.get().getFragmentManager()
                .findFragmentByTag("ValidationLoginDialog");
        assertTrue(again.getDialog().isShowing());
    }

    @Test
    public void agreementAndNoAccountOpenTheirScreens() {
        // The agreement link opens a browser view of the protocol page; the no-account link then
        // opens MCHTransparencyActivity and closes the dialog.
        tap("txt_mc_agreement");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18080/mobile/user/protocol", page.getDataString());
        tap("tv_mch_login_no_account");
        assertEquals(MCHTransparencyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isAdded());
    }
}
