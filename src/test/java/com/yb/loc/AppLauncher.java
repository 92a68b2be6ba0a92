/*
 * Starts MainActivity under Robolectric with the stub backend from AppTest, lets its first loads
 * finish, then draws the window's decor view into a bitmap and saves it as a PNG. The qualifiers
 * give a 400x780 dp xhdpi screen, so the picture is about 800x1560 px. Native graphics mode makes
 * the drawing produce real pixels.
 */
package com.yb.loc;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.yb.loc.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: launches MainActivity in Robolectric, its host, against the stub
 * backend, and writes a picture of its screen to target/screen-main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        System.out.println("Stub backend at " + backend.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the lists load, then the pull-to-refresh views settle
        Thread.sleep(1000);
        // An always-true condition makes await idle the main looper once, which delivers the
        // answers that arrived during the sleep.
        await(() -> true);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Wrote target/screen-main.png");
    }
}
