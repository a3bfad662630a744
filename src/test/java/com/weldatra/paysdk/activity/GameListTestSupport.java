package com.weldatra.paysdk.activity;

import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Row lookups and served bytes shared by the more-games screen and fragment tests. */
public final class GameListTestSupport {

    public static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(0, 0);
        return row;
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
