/*
 * Drives the app from its splash screen to Home on a 360x640dp xhdpi screen with native graphics,
 * so the drawn screen can be written out as a PNG file. The splash is waited on, the main looper
 * is advanced so its timed jump runs, and Home's screen text is polled until both expected labels
 * appear before the screen is drawn and saved.
 */
package com.soltetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soltetor.unit.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (README): the splash initialises the app and opens Home, whose news tab fills from the
 * server stand-in; the screen is saved as target/start.png and its texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTestBase {
    @Test
    public void splashOpensHomeWithTheNews() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The OR also covers a splash that is already finishing before its skip control ever
        // becomes visible.
        waitUntil(() -> splash.findViewById(R.id.skip_iv).getVisibility() == View.VISIBLE || splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertTrue(splash.isFinishing());

        HomeActivity home = next(splash);
        waitUntil(() -> screen(home).contains("推荐") && screen(home).contains("收藏"));
        // The screen text must end with these three labels, joined by " | ".
        assertTrue(screen(home).endsWith("文选 | 圈子 | 我的"));

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target directory must
        // exist or FileOutputStream throws.
        File png = new File("target/start.png").getAbsoluteFile();
        try (OutputStream os = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Screen saved: " + png);
        System.out.println("On screen: " + screen(home));
    }
}
