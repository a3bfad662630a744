package com.weldatra.paysdk.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.R;
import com.weldatra.paysdk.http.Wait;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Row lookups, the scrolled-rows check and served bytes shared by the more-games screen and fragment tests. */
public final class GameListTestSupport {

    public static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(0, 0);
        return row;
    }

    /**
     * Has the stand-in serve ten games, more than one screen shows (three tags each, none on the 9th, one on the
     * 10th), shows the screen again so it fetches them, and checks the rows scrolled to, drawn in reused views.
     */
    public static void scrolledRowsShowOnlyTheirOwnTags(ActivityController<?> controller, ListView list) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 10; i++) {
            rows.put(new JSONObject().put("id", i).put("game_name", "游戏" + i).put("game_size", "1KB")
                    .put("tag_name", i == 8 ? "" : i == 9 ? "单机" : "射击,竞技,免费")
                    .put("icon", "/games/g" + i + ".png").put("down", "/games/g" + i + ".apk"));
        }
        File file = File.createTempFile("games", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), new JSONObject().put("data", rows).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.games", file.getPath());
        try {
            controller.pause().stop().restart().resume();
            Wait.until(() -> list.getAdapter().getCount() == 10);
            View none = scrolledTo(list, 8);
            assertEquals(View.GONE, none.findViewById(R.id.tv_tag_one).getVisibility());
            assertEquals(View.GONE, none.findViewById(R.id.tv_tag_three).getVisibility());
            View one = scrolledTo(list, 9);
            assertEquals("单机", ((TextView) one.findViewById(R.id.tv_tag_one)).getText().toString());
            assertEquals(View.GONE, one.findViewById(R.id.tv_tag_two).getVisibility());
        } finally {
            System.clearProperty("stub.games"); // back to the stand-in's own list
        }
    }

    /** Scrolls down a little at a time, as a finger does, until the row shows; returns its (reused) view. */
    private static View scrolledTo(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < position; i++) {
            list.scrollListBy(list.getHeight() / 10);
            ShadowLooper.idleMainLooper();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
