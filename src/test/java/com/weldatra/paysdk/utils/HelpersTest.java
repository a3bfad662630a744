/*
 * Runs one Robolectric test over three helpers in turn. AssetsUtils must return the game id,
 * server address and ids that the test setup provides. MCPromoteUtils must give its defaults until
 * a META-INF/mch.properties file holding JSON is written next to robolectric.properties.
 * MobileNetUtil.isMobileEnabled must follow the data-enabled flag of the TelephonyManager for the
 * default data subscription.
 */
package com.weldatra.paysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

/** AssetsUtils, MCPromoteUtils, MobileNetUtil. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameSettingsChannelAndMobileNet() throws Exception {
        AssetsUtils assets = AssetsUtils.getInstance();
        assertEquals("101", assets.getGameID(app));
        assertEquals("http://127.0.0.1:18080", assets.getGameUrl(app));
        assertEquals(1, assets.getZhongxuId(app));
        assertEquals("", assets.getGameAppID(app));

        MCPromoteUtils defaults = new MCPromoteUtils();
        assertEquals("0", defaults.getPromoteId());
        assertEquals("1", defaults.getPosition());
        // The file goes into the folder that holds robolectric.properties on the test classpath,
        // so a MCPromoteUtils built after the write picks it up, as the assertions below show.
        File props = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile(),
                "META-INF/mch.properties");
        props.getParentFile().mkdirs();
        Files.write(props.toPath(), "{\"promote_id\":\"77\",\"launch_id\":\"9\",\"position\":\"3\"}".getBytes(StandardCharsets.UTF_8));
        try {
            MCPromoteUtils promote = new MCPromoteUtils();
            assertEquals("77", promote.getPromoteId());
            assertEquals("3", promote.getPosition());
            assertEquals("9", promote.getLaunch_id()); // kept though promote_account is absent
        } finally {
            // The file is deleted in finally, so a failing assertion does not leave it behind for
            // a later MCPromoteUtils that expects the defaults.
            props.delete();
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(MobileNetUtil.isMobileEnabled(app, cm)); // no data subscription: unknown counts as on
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets id 1 as the default data subscription and maps it to this TelephonyManager, so the
        // data-off flag set on it is what isMobileEnabled reads.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        shadowOf(tm).setDataEnabled(false);
        assertFalse(MobileNetUtil.isMobileEnabled(app, cm));
    }
}
