/*
 * Hosts MCHGameListFragment in a plain activity and checks how its download button behaves for
 * each state of a game. Before each test, setup installs one package with a launcher screen and
 * one without. It then adds the fragment and waits for the three rows from PlatformServer. Several
 * tests push a list answer into the fragment's mHandler as message 0 with the JSON text as its
 * object, which replaces the rows without a network call. They then idle the main looper so the
 * handler runs before the assertions.
 */
package com.weldatra.paysdk.activity.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;

import com.weldatra.paysdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import com.weldatra.paysdk.http.Wait;

import stubserver.PlatformServer;

import static com.weldatra.paysdk.activity.GameListTestSupport.row;
import static com.weldatra.paysdk.activity.GameListTestSupport.scrolledRowsShowOnlyTheirOwnTags;
import static com.weldatra.paysdk.activity.GameListTestSupport.served;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MCHGameListFragmentTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    private MCHGameListFragment fragment;
    private ListView list;

    @Before
    public void open() throws Exception {
        // The server has to be running before the fragment is added, because the fragment requests
        // the game list when its view is created.
        PlatformServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // This package backs the second row, which the launcher entry lets the fragment open.
        installWithLauncher("com.example.xinghe");
        installWithoutLauncher("com.example.chibi.lite"); // a longer name is not the game
        fragment = new MCHGameListFragment();
        // commitNow attaches the fragment at once, so getView() on the next line is not null.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = fragment.getView().findViewById(R.id.lv_games);
        Wait.until(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void downloadsShowsProgressKeepsTheFileAndAsksForTheInstallScreen() throws Exception {
        // The first game is not installed and not yet downloaded, so its button starts with the
        // download label.
        Button button = row(list, 0).findViewById(R.id.bt_download);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        File apk = new File(activity.getExternalFilesDir("gameapks"), "chibi.apk");
        Wait.until(() -> "下载完成".equals(((Button) row(list, 0).findViewById(R.id.bt_download)).getText().toString()));
        assertEquals(100, fragment.datas.get(0).getProgress());
        assertArrayEquals(served(PlatformServer.BASE + "/games/chibi.apk"), Files.readAllBytes(apk.toPath()));
        // A successful download sets a flag named after the game's package in the "native"
        // preferences.
        assertTrue(activity.getSharedPreferences("native", 0).getBoolean("com.example.chibi", false));
        // The install screen is asked for with a content URI from the app's file provider and the
        // APK MIME type, not with a raw file path.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.weldatra.paysdk.file_provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Clicking again while the file exists only shows a toast and asks for the same install
        // screen, with the same URI.
        row(list, 0).findViewById(R.id.bt_download).performClick();
        assertEquals("已经下载过了,无需重复下载", ShadowToast.getTextOfLatestToast());
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // With the file gone, the same click downloads again and ends with a different toast.
        apk.delete(); // removed since: downloaded again
        row(list, 0).findViewById(R.id.bt_download).performClick();
        Wait.until(() -> "下载好了".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(served(PlatformServer.BASE + "/games/chibi.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aDownloadOrListEndingAfterTheFragmentLeftIsKeptQuietly() throws Exception {
        row(list, 0).findViewById(R.id.bt_download).performClick();
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        Wait.until(() -> activity.getSharedPreferences("native", 0).getBoolean("com.example.chibi", false));
        Handler handler = fragment.mHandler;
        handler.sendMessage(handler.obtainMessage(0, "{\"code\":\"200\",\"data\":[{\"bao_name\":\"com.example.chibi\"}]}"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInstalledGameIsMarkedAndOpenedAfterConfirming() throws Exception {
        // The second row's package was installed with a launcher entry, so the button offers to
        // open it.
        Button button = row(list, 1).findViewById(R.id.bt_download);
        assertEquals("打开", button.getText().toString());
        button.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening happens only after the dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.xinghe", shadowOf(activity).getNextStartedActivity().getPackage());

        // Replaces the rows with a game whose package is installed but has no launcher entry;
        // confirming then starts nothing.
        Handler handler = fragment.mHandler; // an installed game with no launcher screen
        handler.sendMessage(handler.obtainMessage(0, "{\"code\":\"200\",\"data\":[{\"bao_name\":\"com.example.chibi.lite\"}]}"));
        ShadowLooper.idleMainLooper();
        row(list, 0).findViewById(R.id.bt_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAddressOrAnUnreadableListIsToldToTheUser() throws Exception {
        // The third game has no download address, so the click only toasts.
        row(list, 2).findViewById(R.id.bt_download).performClick();
        assertEquals("地址为空, 不可下载", ShadowToast.getTextOfLatestToast());

        Handler handler = fragment.mHandler;
        // A data field that is not an array is answered with a toast rather than a crash.
        handler.sendMessage(handler.obtainMessage(0, "{\"code\":\"200\",\"data\":\"not a list\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals("服务器debug中, 联系后台", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsReusedWhileScrollingShowOnlyTheirOwnTags() throws Exception {
        scrolledRowsShowOnlyTheirOwnTags(controller, list);
    }

    /**
     * Registers a package with the shadow PackageManager but no launch intent, so no launcher
     * activity resolves for it.
     */
    private void installWithoutLauncher(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Also maps the MAIN/LAUNCHER intent for the package to a ResolveInfo, which makes the package
     * launchable.
     */
    private void installWithLauncher(String packageName) {
        installWithoutLauncher(packageName);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, resolve);
    }
}
