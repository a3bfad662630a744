/*
 * Checks the log SDK's rules directly. SdkCore.init only takes effect when called inside
 * Application.onCreate with a valid config. ParamChecker normalises server, action, pay and user
 * JSON or throws DataTypeException, and it maps event names to table names. Start and activate
 * actions are gated by stored state. The SDK is already initialized for the JVM, so the init test
 * resets private static fields by reflection and restores them in finally.
 */
package com.u2020.sdk.logging;

import static com.u2020.sdk.logging.LogTests.forget;
import static org.junit.Assert.*;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import com.u2020.sdk.logging.core.CommonParamProvider;
import com.u2020.sdk.logging.core.ParamChecker;
import com.u2020.sdk.logging.core.SdkCore;
import com.u2020.sdk.logging.error.DataTypeException;
import com.u2020.sdk.logging.error.InitialException;
import com.u2020.sdk.logging.error.InvokeOnMainThreadException;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the log jobs rest on: init checks, parameter checks, event routing. */
@RunWith(RobolectricTestRunner.class)
public class LogRulesTest {

    @Test
    public void initRefusesOtherCallersAndBadConfig() throws Exception {
        // initialized and application are private statics, so reflection is the only way to reset
        // and restore them.
        Field initialized = SdkCore.class.getDeclaredField("initialized");
        Field application = SdkCore.class.getDeclaredField("application");
        initialized.setAccessible(true);
        application.setAccessible(true);
        Object app = application.get(null);
        initialized.set(null, false); // as before MCApplication.onCreate
        try {
            SdkCore.init(config());
            assertFalse(SdkCore.isInitialized()); // not called from Application.onCreate
            // When init is called from onCreate, appId 0 throws InitialException and a null domain
            // throws NullPointerException; neither leaves the SDK initialized.
            assertThrows(InitialException.class, () -> initInOnCreate(config().setAppId(0)));
            assertThrows(NullPointerException.class, () -> initInOnCreate(config().setDomain(null)));
            assertFalse(SdkCore.isInitialized());
        } finally {
            // Restoring both fields keeps every later test, which shares the one SDK instance,
            // running on the original initialization.
            initialized.set(null, true);
            application.set(null, app);
        }
        // setParamSource throws InvokeOnMainThreadException when called on the thread this test
        // runs on.
        assertThrows(InvokeOnMainThreadException.class, () -> SdkCore.setParamSource(new CommonParamProvider()));
    }

    /**
     * Copies the running SDK's settings, so each case changes only the one value under test.
     */
    private static InitConfig config() {
        return new InitConfig(RuntimeEnvironment.getApplication()).setPlatform(SdkCore.getPlatform())
                .setAppId((int) SdkCore.getAppId()).setAppKey(SdkCore.getAppKey())
                .setAppSecret(SdkCore.getAppSecret()).setDomain(SdkCore.getDomain());
    }

    /**
     * callApplicationOnCreate makes init run from within Application.onCreate, the caller init
     * requires.
     */
    private static void initInOnCreate(InitConfig config) {
        new Instrumentation().callApplicationOnCreate(new Application() {
            @Override
            public void onCreate() {
                SdkCore.init(config);
            }
        });
    }

    @Test
    public void serverAndActionInfoChecks() throws Exception {
        // A non-numeric server_id such as "s1" is moved to server_id_str, a numeric one such as
        // "12" becomes the long 12, "5" for role_level becomes the int 5, and role_sex 3 is
        // rejected.
        JSONObject server = ParamChecker.checkServerInfo(new JSONObject().put("server_id", "s1").put("role_level", "5"));
        assertEquals("s1", server.get("server_id_str"));
        assertFalse(server.has("server_id"));
        assertEquals(5, server.get("role_level"));
        assertEquals(12L, ParamChecker.checkServerInfo(new JSONObject().put("server_id", "12")).get("server_id"));
        assertThrows(DataTypeException.class, () -> ParamChecker.checkServerInfo(new JSONObject().put("role_sex", 3)));
        // These are rejected: no action_id, id 7, id 6 without event_type, and an action_param
        // that is a JSON array. Id "6" with event_type and an object param passes, with the id
        // stored as an int.
        assertThrows(DataTypeException.class, () -> ParamChecker.checkActionInfo(new JSONObject()));
        assertThrows(DataTypeException.class, () -> ParamChecker.checkActionInfo(new JSONObject().put("action_id", 7)));
        assertThrows(DataTypeException.class, () -> ParamChecker.checkActionInfo(new JSONObject().put("action_id", 6)));
        assertThrows(DataTypeException.class, () -> ParamChecker.checkActionInfo(
                new JSONObject().put("action_id", 1).put("action_param", "[1]")));
        JSONObject action = ParamChecker.checkActionInfo(
                new JSONObject().put("action_id", "6").put("event_type", "boss").put("action_param", "{\"a\":1}"));
        assertEquals(6, action.get("action_id"));
        assertEquals("{\"a\":1}", action.get("action_param"));
    }

    @Test
    public void payAndUserInfoChecks() throws Exception {
        // The pay_money "6.5" becomes the double 6.5; a non-numeric value or a null object throws.
        assertEquals(6.5, ParamChecker.checkPayInfo(new JSONObject().put("pay_money", "6.5")).get("pay_money"));
        assertThrows(DataTypeException.class, () -> ParamChecker.checkPayInfo(new JSONObject().put("pay_money", "x")));
        assertThrows(DataTypeException.class, () -> ParamChecker.checkPayInfo(null));
        // checkUserInfo is false without a uid and true with one, rewrites a numeric uid as a
        // string in the same object, and throws on null.
        assertFalse(ParamChecker.checkUserInfo(new JSONObject()));
        JSONObject user = new JSONObject().put("uid", 42);
        assertTrue(ParamChecker.checkUserInfo(user));
        assertEquals("42", user.get("uid"));
        assertThrows(DataTypeException.class, () -> ParamChecker.checkUserInfo(null));
    }

    @Test
    public void eventsMapToTablesAndStartActivateAreChecked() throws Exception {
        // Known events go to their own tables; an unknown name such as levelUp falls to the custom
        // table.
        assertEquals("ods_device_action_log", ParamChecker.toTableName("onStart"));
        assertEquals("ods_uid_login_log", ParamChecker.toTableName("onLogin"));
        assertEquals("ods_pay_order_log", ParamChecker.toTableName("onViewPayment"));
        assertEquals("ods_is_simulator_log", ParamChecker.toTableName("onTattoo"));
        assertEquals("ods_platform_custom_log", ParamChecker.toTableName("levelUp"));
        JSONObject custom = new JSONObject();
        // checkCustomParams writes custom_type and action_time into the object passed in, and
        // refuses onPurchase as a custom event.
        assertTrue(ParamChecker.checkCustomParams("levelUp", custom));
        assertEquals("levelUp", custom.get("custom_type"));
        assertTrue(custom.has("action_time"));
        assertFalse(ParamChecker.checkCustomParams("onPurchase", new JSONObject()));

        Context context = SdkCore.getContext();
        // With start_time forgotten, onStart with id 1 and onActivate with id 2 are refused,
        // onStart with id 2 passes once, and an immediate repeat is refused.
        forget("start_time");
        assertFalse(ParamChecker.checkAction(context, "onStart", new JSONObject().put("action_id", 1)));
        assertFalse(ParamChecker.checkAction(context, "onActivate", new JSONObject().put("action_id", 2)));
        assertTrue(ParamChecker.checkAction(context, "onStart", new JSONObject().put("action_id", 2)));
        assertFalse(ParamChecker.checkAction(context, "onStart", new JSONObject().put("action_id", 2))); // within 30 s
    }
}
