/*
 * Drives each event method of the helper returned by MCLogHelperFactory and checks, through the
 * lines the SDK classes write to the Robolectric log, which SDK each event reaches. The first test
 * covers successful events and a supported OAID. The second checks that a failed WX registration
 * and an unsupported OAID show up only as a GDTAction line. Both tests call ShadowLog.reset()
 * after building the helper, so only the calls under test can match.
 */
package com.weldatra.open;

import static com.weldatra.open.MCApplicationTest.assertLogged;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.bun.miitmdid.interfaces.IdSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MCLogHelperTest {

    /**
     * Builds an IdSupplier that always returns "oaid-1" and reports support as the caller says, so
     * setOAID can be fed either case.
     */
    private static IdSupplier oaid(final boolean supported) {
        return new IdSupplier() {
            public boolean isSupported() {
                return supported;
            }

            public String getOAID() {
                return "oaid-1";
            }
        };
    }

    @Test
    public void eventsReachTheirSdks() {
        // The factory is given null; the expected log lines below show every SDK the returned
        // helper forwards to.
        MCLogHelper helper = MCLogHelperFactory.createHelper(null);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Clears what building the helper and the activity logged, so each assertion can only be
        // met by a call below.
        ShadowLog.reset();
        // An empty register type and, on the next line, a null login type are both expected to
        // reach ActionUtils as "Mobile".
        helper.registerLog("", true);
        helper.loginLog(null, true);
        // One amount, two forms: TurboAgent gets 19.88 unchanged, while BaiduAction's
        // purchase_money is expected as 19880.
        helper.payLog(19.88);
        helper.previewPay("o1", "gem", "CNY", 6, true, "wx", "d", true);
        helper.payLog("o1", "gem", "CNY", 6, "wx", "d", 1, true);
        helper.gamePageResume(activity);
        helper.gamePagePause(activity);
        helper.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        // Passing false is expected to reach Baidu as setPrivacyStatus(-1).
        helper.setPrivacyStatus(false);
        helper.setOAID(true, oaid(true));
        assertLogged("ActionUtils: onRegister(Mobile, true)", "TurboAgent: onRegister()", "BaiduAction: logAction(REGISTER)",
                "ActionUtils: onLogin(Mobile, true)", "BaiduAction: logAction(LOGIN)",
                "TurboAgent: onPay(19.88)", "BaiduAction: logAction(PURCHASE, {\"purchase_money\":19880})",
                "ActionUtils: onCheckout(o1, gem, CNY, 6, true, wx, d, true)",
                "ActionUtils: onPurchase(o1, gem, CNY, 6, wx, d, 1, true)",
                "TurboAgent: onPageResume(android.app.Activity)", "TurboAgent: onPagePause(android.app.Activity)",
                "BaiduAction: onRequestPermissionsResult(7, [p], [0])", "BaiduAction: setPrivacyStatus(-1)",
                "BaiduAction: setOaid(oaid-1)");
    }

    @Test
    public void failedRegistrationAndUnsupportedOaidReachOnlyGdt() {
        MCLogHelper helper = MCLogHelperFactory.createHelper(null);
        ShadowLog.reset();
        helper.registerLog(MCLogHelper.REGISTER_TYPE_WX, false);
        helper.setOAID(true, oaid(false));
        assertLogged("GDTAction: logAction(register_by_wx)");
        String log = MCApplicationTest.logs();
        // Checks the whole log, so any TurboAgent or BaiduAction line from the failed registration
        // or the unsupported OAID fails the test.
        assertFalse(log, log.contains("TurboAgent") || log.contains("BaiduAction"));
    }
}
