package com.renlaro.rider.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.backend.Backend;
import stubs.device.ShadowDeviceCamera;

/**
 * Starts the app the way a launcher does (Application, then the LAUNCHER activity of the manifest) inside a
 * Robolectric sandbox, outside `mvn test`. Robolectric only builds its sandbox through its JUnit runner, so
 * main() hands one class to JUnitCore. Steps (args): click:ID  type:ID=TEXT  shot:NAME  tree  tap:LIST@N
 * grant:PERMISSION  scan:TEXT
 * Every step that starts an activity moves on to it. PNGs go to target/app-start/.
 * The backend stand-in (stubs/backend) runs for the whole session; the Play-services stand-ins come from
 * robolectric.properties.
 */
public class AppStart {
    public static void main(String[] args) {
        // Session runs in Robolectric's sandbox class loader: its statics are not ours, System properties are shared
        System.setProperty("appstart.steps", String.join("\n", args.length == 0 ? new String[] {"tree", "shot:start"} : args));
        Result r = new JUnitCore().run(Request.aClass(Session.class));
        for (Failure f : r.getFailures()) { System.err.println(f.getTrace()); }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        @Test
        public void run() throws Exception {
            Backend backend = Backend.start();
            System.out.println("backend stand-in: " + backend.origin());
            android.content.Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            Activity current = start(launch);
            Activity opener = null; // the screen that started the current one, and with what
            Intent opened = null;
            if (current == null) return;
            List<String> steps = Arrays.asList(System.getProperty("appstart.steps", "tree").split("\n"));
            for (String step : steps) {
                String op = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                switch (op) {
                    case "tree": tree(current.getWindow().getDecorView(), ""); break;
                    case "shot": shot(current, arg); break;
                    case "type": {
                        String[] kv = arg.split("=", 2);
                        View v = find(current, kv[0]);
                        EditText e = v instanceof EditText ? (EditText) v
                                : (v instanceof com.google.android.material.textfield.TextInputLayout
                                    ? ((com.google.android.material.textfield.TextInputLayout) v).getEditText() : null);
                        e.setText(kv[1]);
                        break;
                    }
                    case "click": {
                        find(current, arg).performClick();
                        Intent next = awaitStarted(current);
                        if (next != null && next.getComponent() == null) next = null; // a system screen (permission request)
                        Activity a = next == null ? null : start(next);
                        if (a != null) { opener = current; opened = next; current = a; }
                        break;
                    }
                    case "tap": { // tap:LIST@N: a finger on row N of a list (rows that take touches, not clicks)
                        String[] at = arg.split("@", 2);
                        RecyclerView list = (RecyclerView) find(current, at[0]);
                        int position = Integer.parseInt(at[1]);
                        list.scrollToPosition(position);
                        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        View row = list.getLayoutManager().findViewByPosition(position);
                        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                        long now = SystemClock.uptimeMillis();
                        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                        Intent next = awaitStarted(current);
                        Activity a = next == null || next.getComponent() == null ? null : start(next);
                        if (a != null) { opener = current; opened = next; current = a; }
                        break;
                    }
                    case "grant": // grant:CAMERA: the person allows the app this permission
                        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + arg);
                        break;
                    case "scan": { // scan:TEXT: the camera sees a QR code of TEXT; the scanner's result goes back
                        ShadowDeviceCamera.pointAt(arg);
                        for (int i = 0; i < 500 && !current.isFinishing(); i++) {
                            Shadows.shadowOf(Looper.getMainLooper()).idle();
                            Thread.sleep(10);
                        }
                        if (current.isFinishing() && opener != null) {
                            Shadows.shadowOf(opener).receiveResult(opened, Shadows.shadowOf(current).getResultCode(),
                                    Shadows.shadowOf(current).getResultIntent());
                            current = opener;
                        }
                        break;
                    }
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
            }
        }

        /** The screen the last step started, waiting a second and a half for a reply to arrive. */
        static Intent awaitStarted(Activity current) throws InterruptedException {
            Intent next = null;
            for (int i = 0; i < 150 && next == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                next = Shadows.shadowOf(current).getNextStartedActivity();
                if (next == null) Thread.sleep(10);
            }
            return next;
        }

        static Activity start(Intent intent) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("not in the build yet: " + intent.getComponent().getClassName());
                return null;
            }
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("started: " + cls.getName() + " " + intent);
            return a;
        }

        static View find(Activity a, String idName) {
            int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
            View v = id == 0 ? null : a.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view with id " + idName + " in " + a);
            return v;
        }

        static void shot(Activity a, String name) throws Exception {
            View root = a.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/app-start/" + (name.isEmpty() ? "shot" : name) + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
            System.out.println("screenshot: " + out.getPath());
        }

        static void tree(View v, String indent) {
            String id = v.getId() > 0 ? safeName(v) : "";
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text
                    + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent + "  ");
            }
        }

        static String safeName(View v) {
            try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
        }
    }
}
