/*
 * Opens MCHGameListActivity against PlatformServer and checks the games list it loads
 * asynchronously. One test checks the row texts and tag visibility, then downloads the first
 * game's APK and compares it byte for byte with what the server serves. The other hands the
 * scrolling check to GameListTestSupport.
 */
package com.weldatra.paysdk.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

@RunWith(RobolectricTestRunner.class)
public class MCHGameListActivityTest {
    private ActivityController<MCHGameListActivity> controller;
    private MCHGameListActivity activity;
    private ListView list;

    /**
     * Runs before each test: the server must be up before setup() creates the activity, because
     * the activity requests its list right away.
     */
    @Before
    public void open() throws Exception {
        PlatformServer.start();
        controller = Robolectric.buildActivity(MCHGameListActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.lv_games);
        // The list arrives on another thread, so the test waits for the three rows the server
        // returns by default.
        Wait.until(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void showsRowsAndDownloadsTheApkIntoExternalFiles() throws Exception {
        View first = row(list, 0);
        assertEquals("赤壁风云录", ((TextView) first.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals("3.6KB", ((TextView) first.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("三国", ((TextView) first.findViewById(R.id.tv_tag_three)).getText().toString());
        View second = row(list, 1);
        // The second game has a single tag: the first tag view shows and the second is hidden.
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_tag_one).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_tag_two).getVisibility());

        first.findViewById(R.id.bt_download).performClick();
        // Waits on the first entry of the activity's own datas list, whose progress reaches 100
        // once the download finishes.
        Wait.until(() -> activity.datas.get(0).getProgress() == 100);
        // Takes only files, not folders, so exactly one file means the download wrote one APK into
        // the root of the external files dir.
        File[] apks = activity.getExternalFilesDir("").listFiles(File::isFile);
        assertEquals(1, apks.length);
        assertArrayEquals(served(PlatformServer.BASE + "/games/chibi.apk"), Files.readAllBytes(apks[0].toPath()));
        // The row is rebuilt from the adapter, so this second click sees the finished download and
        // answers with a toast instead of downloading again.
        row(list, 0).findViewById(R.id.bt_download).performClick();
        assertEquals("已经下载过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsReusedWhileScrollingShowOnlyTheirOwnTags() throws Exception {
        scrolledRowsShowOnlyTheirOwnTags(controller, list);
    }
}
