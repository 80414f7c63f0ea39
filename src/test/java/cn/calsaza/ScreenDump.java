/*
 * Renders the app's first real screen against a stub server and prints what it shows. The single
 * test starts the server and runs the launcher until it queues another activity. It builds that
 * activity from the captured intent and idles while the screen's requests finish. It then walks
 * the decor view, printing visible text and, if asked, drawing it to a PNG. The server is stopped
 * in the finally block whatever fails.
 */
package cn.calsaza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.calsaza.uikit.ui.SplashActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire's default includes skip the name): starts the stub server with the data
 * file -Ddata=... on port 8765 (where the sample data's images point), then the launcher, follows it to the activity it opens and prints
 * the texts that screen shows; -Dpng=... writes a screenshot. Run through {@link Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenDump {
    @Test
    public void dump() throws Exception {
        // Port 8765 is fixed, unlike TestServer.start's free port, because the sample data's image
        // URLs name it; point also rewrites the app's base URL settings to this server.
        StubServer server = TestServer.point(StubServer.start(8765, System.getProperty("data", StubServer.DEFAULT_DATA)));
        try {
            ActivityController<SplashActivity> launcher = Robolectric.buildActivity(SplashActivity.class).setup();
            // The launcher opens its next screen later, so the looper is idled until one is
            // queued; peek leaves it in the queue for the get on the next line.
            TestServer.await(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(launcher.get()).getNextStartedActivity();
            System.out.println("== launcher opened " + next.getComponent().getClassName());
            // Robolectric only records the started intent, so the class is loaded by name and
            // built with that same intent, so its extras reach it.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, next).setup();
            TestServer.idleFor(2000); // the screen's requests
            View root = screen.get().getWindow().getDecorView();
            print(root);
            String png = System.getProperty("png");
            if (png != null) {
                // Uses the decor view's laid-out size from setup; native graphics mode makes the
                // draw produce real pixels.
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream os = new FileOutputStream(png)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                System.out.println("== screenshot " + png);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View v) {
        // isShown is false if this view or any ancestor is hidden, and getGlobalVisibleRect is
        // false when no part lies on screen; either way the whole subtree is skipped.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return; // hidden or off screen
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty field falls back to its hint, so input boxes still print what they ask for.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
