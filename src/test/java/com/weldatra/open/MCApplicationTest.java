package com.weldatra.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import com.u2020.sdk.logging.core.SdkCore;
import com.weldatra.paysdk.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MCApplicationTest {

    /** What the stand-ins logged, one "Tag: message" a line. */
    public static String logs() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sb.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return sb.toString();
    }

    public static void assertLogged(String... lines) {
        String log = logs();
        for (String line : lines) {
            assertTrue(line + " not in\n" + log, log.contains(line));
        }
    }


    /** Sets the SIM state, then lets the one-key init and pre-fetch answer. */
    private static void simState(int state) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onCreateRunsEveryInit() throws Exception {
        MCApplication app = (MCApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MCApplication.getContext());
        // The log SDK and the event helper start once per process (static state), maybe in an
        // earlier test: the log SDK shows its settings; the helper is forgotten and onCreate run again.
        assertTrue(SdkCore.isInitialized());
        assertEquals("127.0.0.1:18081", SdkCore.getDomain());
        assertEquals("weldatra", SdkCore.getPlatform());
        assertEquals(1, SdkCore.getAppId());
        for (Class<?> c : new Class<?>[]{MCLogHelperFactory.class, MCLogHelper.class}) {
            Field f = c.getDeclaredField("apiHelper");
            f.setAccessible(true);
            f.set(null, null);
        }
        app.onCreate();
        simState(TelephonyManager.SIM_STATE_READY);
        assertTrue(Constant.syInitSuccess);
        assertLogged("TurboAgent: init(", "TurboAgent: onAppActive()",
                "BaiduAction: init(12345, baidu-secret-1)", "GDTAction: init(gdt-1, gdt-secret-1)",
                "OneKeyLoginManager: init(appId=sy-app-1)", "OneKeyLoginManager: getPhoneInfo() -> SIM ready",
                "UMConfigure: init(umeng-app-1, 0)");
    }

    @Test
    public void noSimMarksOneKeyUnavailable() {
        Constant.syInitSuccess = true; // as left by a start with a SIM
        simState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(Constant.syInitSuccess);
    }
}
