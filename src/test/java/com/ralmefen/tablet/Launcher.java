package com.ralmefen.tablet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.stub.hc.HcStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher intent does, lets it run for a few seconds, prints the page that
 * shows and the texts on screen, and saves a screenshot of the window to target/launch.png.
 * With -Dlaunch.savedHc=true the HC stand-in runs first and is the saved autoconnect HC, so the
 * app connects to it and shows its main page; without it the app starts as on a first run.
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.savedHc=true]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        HcStub stub = null;
        if (Boolean.parseBoolean(System.getProperty("launch.savedHc", "false"))) {
            stub = startSavedHc();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ralmefen.tablet", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        View wizard = activity.findViewById(R.id.secondFragmentsContainerRoot);
        Fragment page = activity.getCurrentFragment();
        View shown = activity.getWindow().getDecorView();
        if (wizard.getVisibility() == View.VISIBLE) {
            shown = wizard;
            Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.secondFragmentsContainer);
            System.out.println("Shows: wizard " + (step == null ? "-" : step.getClass().getSimpleName()));
        } else {
            System.out.println("Shows: page " + (page == null ? "-" : page.getClass().getSimpleName()));
        }
        System.out.println("Texts:");
        printTexts(shown);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        if (stub != null) {
            stub.stop();
        }
    }

    /** The stand-in with a home whose wizard is done, saved as the HC the app connects to at start. */
    private static HcStub startSavedHc() throws Exception {
        HcStub stub = new HcStub(0, HomeStub.settledHome()).start();
        HomeStub.saveAsAutoconnect(stub);
        System.out.println("HC stand-in at 127.0.0.1:" + stub.getPort());
        return stub;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
