package com.zenririx.android.minutapominute;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host (README): BaseApplication, then the launcher MainActivity through
 * the manifest, or the screen named by -Dstart.screen (a class under the app's package, e.g.
 * ui.SearchActivity) with the string extras of -Dstart.extras (key=value,...). The push library
 * talks to the stand-in server; lets it register the device and the first load finish, prints
 * the window's texts and saves the window as target/start-SCREEN.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = Host.PushApi.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("start.screen", "MainActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName(getClass().getPackage().getName() + "." + screen));
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Host.pushRegistered();
        Host.settle();
        View window = controller.get().getWindow().getDecorView();
        System.out.println("Server: " + AppTestRunner.SERVER.url());
        System.out.println("Screen: " + screen);
        for (String text : Host.texts(window)) System.out.println("  " + text.replace('\n', ' '));
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-" + screen.replace('.', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + png.getPath());
    }
}
