/*
 * A Robolectric test that builds the login activity through its full lifecycle and waits for the
 * login buttons to appear. It then prints every visible text and renders the window into a PNG
 * file. The superclass starts the server and resets its seed data before the test runs.
 */
package com.brivodex.shipin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivodex.shipin.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=AppStart` opens the launcher screen against the stand-in server,
 * prints the texts it shows and writes its picture to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View buttons = activity.findViewById(R.id.lin_login);
        // Polls the main looper until the button row is visible, failing after 15 seconds.
        waitFor("the first screen", () -> buttons.getVisibility() == View.VISIBLE);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts: " + visibleTexts(root));
        // The qualifiers give 360x640 dp at xhdpi (2x), so the window is about 720x1280 px;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw produce real pixels rather than a blank bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/screen.png");
    }
}
