/*
 * Runs the SDK screens inside Robolectric and reports what they show. run starts PlatformServer
 * and LogServer, builds MCHGameListActivity, and pumps the main looper until the list has rows and
 * its visible rows have icons. It then prints each row's text and saves a PNG of the window. It
 * does the same for a ValidationLoginDialog shown on a plain host Activity. texts walks a view
 * tree depth-first to collect labels, and draw gives a view with no size a layout before rendering
 * it to a bitmap.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.activity.MCHGameListActivity;
import com.weldatra.paysdk.dialog.ValidationLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.LogServer;
import stubserver.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a game would do it: Robolectric creates MCApplication from the manifest, this class starts
 * the stand-in servers, opens the more-games screen and the SMS login dialog, and prints (and draws to
 * target/example-*.png) what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        PlatformServer.start();
        LogServer.start();

        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and can be looked up right away.
        MCHGameListActivity games = Robolectric.buildActivity(MCHGameListActivity.class).setup().get();
        ListView list = games.findViewById(com.weldatra.paysdk.R.id.lv_games);
        // Waits at most 100 rounds of 100 ms, about 10 seconds, for rows. Each round sleeps so
        // background work can progress, then idles the main looper so posted callbacks run. On
        // timeout the code simply continues with zero rows.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A second wait of up to 50 rounds, about 5 seconds, lets the icons arrive after the rows.
        for (int i = 0; i < 50 && !allIconsShown(list); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== More games (" + list.getAdapter().getCount() + " rows) ==");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null recycled view asks the adapter for a fresh row at every position, so rows off
            // screen are printed too.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + texts(row));
        }
        draw(games.getWindow().getDecorView(), "target/example-game-list.png");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ValidationLoginDialog dialog = new ValidationLoginDialog.Builder().show(host, host.getFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View dialogView = dialog.getDialog().getWindow().getDecorView();
        System.out.println("== SMS login dialog ==");
        System.out.println("  " + texts(dialogView));
        draw(dialogView, "target/example-login-dialog.png");
    }

    /** Whether every row the list shows has its icon. */
    private static boolean allIconsShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(com.weldatra.paysdk.R.id.iv_icon)).getDrawable() == null) {
                return false;
            }
        }
        // With no children the loop checks nothing, so this returns false rather than true, and an
        // empty list keeps the caller waiting until its round limit.
        return list.getChildCount() > 0;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Prints the text, or else the hint in parentheses, or else nothing. For example, an
            // empty field with hint Phone prints [(Phone)].
            out.append('[').append(text.length() > 0 ? text : hint == null ? "" : "(" + hint + ")").append("] ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void draw(View view, String path) throws Exception {
        // A view that was never laid out has zero size, and Bitmap.createBitmap rejects that. It
        // is therefore measured at exactly 720 wide and at most 1280 tall first.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  drawn to " + path);
    }
}
