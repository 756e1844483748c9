package com.gallavio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.RefreshTrigger;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.SapiStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import standin.sapi.SapiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's Application, then its launcher activity, then each
 * screen it opens; writes a screenshot of the screen shown to target/start-screen.png and prints its
 * visible texts. The server is the SAPI stand-in on a free localhost port.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SapiServer server = new SapiServer();
        Controller.getInstance().getConfiguration().setServerUri(server.start());
        try {
            Activity shown = launch();
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen shown: " + shown.getClass().getName());
            printTexts(root);
            System.out.println("Screenshot: " + png.getPath());
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the launcher activity and follows the screens it opens until one stays: no other is
     * started for 1.5 s and it is neither finishing nor the launcher, which always gives way.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end
                && (activity.isFinishing() || activity.getComponentName().equals(intent.getComponent())
                    || System.currentTimeMillis() - quietSince < 1500)) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                activity = start(next);
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(50);
            }
        }
        return activity;
    }

    /**
     * Points the app at the server stand-in and logs in as the user "ann" it adds, as a login does.
     */
    public static Configuration logIn(SapiServer server) throws IOException {
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setServerUri(server.start());
        server.addUser("ann", "secret");
        configuration.getCredentialsProvider().updateBasicCredentials("ann", "secret");
        SapiStore.getInstance().reset();
        new SapiSyncHandler(configuration).login();
        // An earlier test's logout may have disabled them
        Controller.getInstance().getNotificationController().enableNotifications();
        return configuration;
    }

    /**
     * Refreshes the device's copy of the user's folders and items, as adding items to a folder
     * does, and waits for it.
     */
    public static void refresh() throws InterruptedException {
        RefreshTrigger refreshTrigger = Controller.getInstance().getRefreshTrigger();
        refreshTrigger.schedule(true, true, Collections.emptyList());
        for (int i = 0; i < 400 && refreshTrigger.isRefreshInProgress(); i++) {
            Thread.sleep(25);
        }
    }

    /**
     * @return the next activity started from the given one, waiting up to tries * 50 ms
     */
    public static Intent next(Activity from, int tries) throws InterruptedException {
        for (int wait = 0; wait < tries; wait++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
