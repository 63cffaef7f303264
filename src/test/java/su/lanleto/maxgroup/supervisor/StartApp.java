/*
 * Starts the merch server from the merchserver package and points the app at it. It then builds
 * the login activity under Robolectric with native graphics, so the first screen can be rendered
 * to a PNG under target/screens. The port is read from the merch.port system property and is 0
 * when the property is unset. The printed base URL and credentials are what a person uses to sign
 * in.
 */
package su.lanleto.maxgroup.supervisor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import merchserver.StandInServer;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;

/**
 * The README's start command: the stand-in server, then the launcher activity as Android starts it
 * (the application first), and a picture of the first screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("merch.port", 0));
        // Called before the activity is built, so that the activity set up next is already pointed
        // at this server.
        server.useForApp();
        System.out.println("stand-in server: " + server.baseUrl() + " (sign in as " + AppDriver.LOGIN + " / " + AppDriver.PASSWORD + ")");
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are measured.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly 480 by 800, matching the
        // bitmap; without this, the view has zero size and draws nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/login.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument of 100 does not matter here, because PNG is lossless and
            // ignores it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: " + file);
        server.stop();
    }
}
