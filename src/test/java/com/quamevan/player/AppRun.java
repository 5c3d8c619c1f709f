package com.quamevan.player;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevan.player.updatedb.UpdateDBPresenter;
import com.umeng.message.PushAgent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the app run as a phone would, with the stub server beside it. Not in the
 * default test run (its name does not end in Test); run it with
 * mvn -B -ntp -o test -Dtest=AppRun [-Dapp.OPTION=...]. Options:
 * app.activity (class to open instead of the launcher), app.extras (k=v,k=v string extras),
 * app.push (k=v,... delivered as a push click), app.type (view id name=text), app.tap (view id
 * name or text), app.png (screenshot file, default target/app-run.png), app.wait (ms, default 3000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SuperPlayerAPP.class)
public class AppRun {

    @BeforeClass
    public static void startStubServer() throws Exception {
        // before the app is created: it asks the servers at once
        StubServer.startForTests();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the splash asks for
        shadowOf(app).grantPermissions(UpdateDBPresenter.Companion.getPermissionArray());
        String name = System.getProperty("app.activity");
        Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (intent == null) {
            System.out.println("No launcher activity in the manifest");
            return;
        }
        for (Map.Entry<String, String> extra : pairs(System.getProperty("app.extras")).entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        Activity top = start(intent);
        top = settle(top);
        String push = System.getProperty("app.push");
        if (push != null) {
            PushAgent.deliverNotificationClick(pairs(push));
            top = settle(top);
        }
        String type = System.getProperty("app.type");
        if (type != null) {
            String[] idText = type.split("=", 2);
            ((EditText) find(top.getWindow().getDecorView(), idText[0], top)).setText(idText[1]);
            top = settle(top);
        }
        String tap = System.getProperty("app.tap");
        if (tap != null) {
            find(top.getWindow().getDecorView(), tap, top).performClick();
            top = settle(top);
        }
        View root = top.getWindow().getDecorView();
        System.out.println("Screen: " + top.getClass().getName());
        printTexts(root);
        screenshot(root, System.getProperty("app.png", "target/app-run.png"));
    }

    private static Activity start(Intent intent) throws Exception {
        // A class named by the manifest that is not built yet (build/left-out.txt) fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, and opens each activity started, until the wait time has passed. */
    private static Activity settle(Activity top) throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("app.wait", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // the system runs the services the app starts (the splash starts the download service)
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("Started: " + next.getComponent().getClassName());
                top = start(next);
            }
            Thread.sleep(50);
        }
        return top;
    }

    private static Map<String, String> pairs(String list) {
        Map<String, String> map = new LinkedHashMap<>();
        if (list != null) {
            for (String pair : list.split(",")) {
                String[] keyValue = pair.split("=", 2);
                map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return map;
    }

    private static View find(View root, String idOrText, Activity activity) {
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return view != null ? view : findText(root, idOrText);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // what is on the screen: shown and inside the window (not a pager's other pages)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
