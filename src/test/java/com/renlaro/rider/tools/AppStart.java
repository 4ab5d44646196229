package com.renlaro.rider.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.backend.Backend;
import stubs.device.DeviceContacts;
import stubs.device.ShadowDeviceCamera;

/**
 * Starts the app the way a launcher does (Application, then the LAUNCHER activity of the manifest) inside a
 * Robolectric sandbox, outside `mvn test`. Robolectric only builds its sandbox through its JUnit runner, so
 * main() hands one class to JUnitCore. Steps (args): click:ID  type:ID=TEXT  shot:NAME  tree  tap:LIST@N
 * grant:PERMISSION  scan:TEXT  slide:ID  pick:FIELD@N  spin:PICKER@W=N  back  drawer:N  text:LABEL  wait:MS
 * otp:ID  rate:ID=N  contact:NAME=NUMBER
 * Every step that starts an activity moves on to it; one that ends the screen goes back to the screen under it.
 * Toasts and the screens of other apps (dialler, browser, share ...) are printed.
 * An ID is looked up in the dialogs on screen first, newest first, then in the screen. PNGs go to target/app-start/.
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
            backend = Backend.start();
            System.out.println("backend stand-in: " + backend.origin());
            android.content.Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            top = start(launch);
            if (top == null) return;
            Activity current = top.get();
            List<String> steps = Arrays.asList(System.getProperty("appstart.steps", "tree").split("\n"));
            for (String step : steps) {
                current = follow(false); // a screen that a late reply started has come up meanwhile
                String op = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                switch (op) {
                    case "tree":
                        tree(current.getWindow().getDecorView(), "");
                        for (Dialog d : ShadowDialog.getShownDialogs()) {
                            if (d.isShowing()) tree(d.getWindow().getDecorView(), "dialog ");
                        }
                        break;
                    case "shot": shot(current, arg); break;
                    case "otp": // otp:ID: types into ID the code of the backend's last SMS
                    case "type": {
                        String[] kv = op.equals("type") ? arg.split("=", 2)
                                : new String[] {arg, backend.outbox.get(backend.outbox.size() - 1).replaceAll(".*?(\\d+)\\D*$", "$1")};
                        View v = find(current, kv[0]);
                        EditText e = v instanceof EditText ? (EditText) v
                                : (v instanceof com.google.android.material.textfield.TextInputLayout
                                    ? ((com.google.android.material.textfield.TextInputLayout) v).getEditText() : null);
                        e.setText(kv[1]);
                        break;
                    }
                    case "click":
                    case "text": // text:LABEL: a finger on the view that shows LABEL (or the row around it that takes it)
                    case "slide": { // slide:ID: a finger drags a seek bar's thumb to its end
                        View v = op.equals("text") ? find(current, arg, root -> withText(root, arg)) : op.equals("click") ? shown(current, arg) : find(current, arg);
                        while (op.equals("text") && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                        if (op.equals("slide")) ((SeekBar) v).setProgress(((SeekBar) v).getMax());
                        else v.performClick();
                        current = follow(true);
                        break;
                    }
                    case "tap": { // tap:LIST@N: a finger on row N of a list
                        String[] at = arg.split("@", 2);
                        touch(shown(current, at[0]), Integer.parseInt(at[1]));
                        current = follow(true);
                        break;
                    }
                    case "swipe": { // swipe:ID: a finger drags the view up from the bottom of its part on screen to its top (a list scrolls, a header collapses)
                        android.graphics.Rect seen = new android.graphics.Rect();
                        shown(current, arg).getGlobalVisibleRect(seen);
                        View root = current.getWindow().getDecorView();
                        long now = SystemClock.uptimeMillis();
                        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.centerX(), seen.bottom - 1, 0));
                        for (int i = 1; i < seen.height(); i++) { // a pixel a move, slowly: no fling
                            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, seen.centerX(), seen.bottom - 1 - i, 0));
                        }
                        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * seen.height(), MotionEvent.ACTION_UP, seen.centerX(), seen.top, 0));
                        current = follow(true);
                        break;
                    }
                    case "drawer": { // drawer:N: the home's menu button opens its drawer (at once: here a slide never ends), then row N
                        DrawerLayout drawer = (DrawerLayout) find(current, "DrawerLayout");
                        drawer.openDrawer(GravityCompat.START, false);
                        touch(find(current, "listViewDrawer"), Integer.parseInt(arg));
                        drawer.closeDrawer(GravityCompat.START, false);
                        current = follow(true);
                        break;
                    }
                    case "back": { // back: the system back key, on the screen's newest dialog if one shows
                        Dialog shown = null;
                        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && owner(d) == current) shown = d;
                        if (shown != null) shown.onBackPressed();
                        else current.onBackPressed();
                        current = follow(true);
                        break;
                    }
                    case "wait": // wait:MS: the clock runs on (timers)
                        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                        current = follow(false);
                        break;
                    case "rate": { // rate:ID=N: N stars on a rating bar
                        String[] kv = arg.split("=", 2);
                        ((RatingBar) find(current, kv[0])).setRating(Float.parseFloat(kv[1]));
                        break;
                    }
                    case "contact": { // contact:NAME=NUMBER: the row the next contact pick answers with
                        String[] kv = arg.split("=", 2);
                        contact = DeviceContacts.pick(kv[0], kv[1]);
                        break;
                    }
                    case "pick": { // pick:FIELD@N: the person takes suggestion N of a text field's drop-down
                        String[] at = arg.split("@", 2);
                        AutoCompleteTextView field = (AutoCompleteTextView) find(current, at[0]);
                        int position = Integer.parseInt(at[1]);
                        for (int i = 0; i < 150 && (field.getAdapter() == null || field.getAdapter().getCount() <= position); i++) {
                            Shadows.shadowOf(Looper.getMainLooper()).idle();
                            Thread.sleep(10);
                        }
                        field.showDropDown();
                        field.onCommitCompletion(new CompletionInfo(position, position, null));
                        current = follow(true);
                        break;
                    }
                    case "spin": { // spin:PICKER@W=N: the person turns wheel W of a date or time picker to its value N
                        String[] at = arg.split("[@=]", 3);
                        List<NumberPicker> wheels = new ArrayList<>();
                        wheels(find(current, at[0]), wheels);
                        wheels.get(Integer.parseInt(at[1])).setValue(Integer.parseInt(at[2]));
                        break;
                    }
                    case "grant": { // grant:CAMERA: the person allows the app this permission; the screen that asked is told
                        String permission = "android.permission." + arg;
                        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(current).getLastRequestedPermission();
                        if (asked != null && Arrays.asList(asked.requestedPermissions).contains(permission)) {
                            int[] results = new int[asked.requestedPermissions.length];
                            for (int i = 0; i < results.length; i++) results[i] = current.checkSelfPermission(asked.requestedPermissions[i]);
                            current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                        }
                        current = follow(true);
                        break;
                    }
                    case "scan": { // scan:TEXT: the camera sees a QR code of TEXT; the scanner's result goes back
                        ShadowDeviceCamera.pointAt(arg);
                        for (int i = 0; i < 500 && !current.isFinishing(); i++) {
                            Shadows.shadowOf(Looper.getMainLooper()).idle();
                            Thread.sleep(10);
                        }
                        current = follow(true);
                        break;
                    }
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
            }
            follow(false);
        }

        /** The screens under the current one, paused and stopped, each with the intent that started the one above it. */
        private final Deque<ActivityController<? extends Activity>> under = new ArrayDeque<>();
        private final Deque<Intent> openedWith = new ArrayDeque<>();
        private ActivityController<? extends Activity> top;
        private Backend backend;
        /** The contact that the next contact pick answers with (contact:NAME=NUMBER), and the toasts printed. */
        private Uri contact;
        private int toasts;

        /**
         * The screens started since the last look come on top in the order they were started (after a step, it
         * waits for the first); else a current screen that finished hands its result to the one under it, which
         * comes back.
         */
        Activity follow(boolean wait) throws InterruptedException {
            List<Intent> started = drain(awaitStarted(top.get(), wait ? 150 : 1));
            List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            boolean moved = false;
            while (!started.isEmpty()) {
                Intent next = started.remove(0);
                if (next.getComponent() == null) { // a system screen or another app's (a share sheet names the shared intent)
                    Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT);
                    System.out.println("another app: " + (shared != null ? shared : next).toUri(0));
                    if (contact != null && Intent.ACTION_PICK.equals(next.getAction())) {
                        Shadows.shadowOf(top.get()).receiveResult(next, Activity.RESULT_OK, new Intent().setData(contact));
                        contact = null;
                    }
                    continue;
                }
                ActivityController<? extends Activity> opened = start(next);
                if (opened == null) continue;
                if (!top.get().isFinishing()) { top.pause().stop(); under.push(top); openedWith.push(next); }
                top = opened;
                moved = true;
                started.addAll(drain(null)); // the screens it started as it opened
            }
            if (moved || !top.get().isFinishing() || under.isEmpty()) return top.get();
            ActivityController<? extends Activity> opener = under.pop();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (owner(d) == top.get()) d.dismiss(); // its windows go with it
            try {
                Shadows.shadowOf(opener.get()).receiveResult(openedWith.pop(), Shadows.shadowOf(top.get()).getResultCode(),
                        Shadows.shadowOf(top.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result: nothing to hand back
            }
            top = opener.restart().resume();
            System.out.println("back to: " + top.get().getClass().getName());
            return top.get();
        }

        /** The screens started and not yet shown, oldest first (Robolectric hands out the newest first). */
        List<Intent> drain(Intent newest) {
            List<Intent> started = new ArrayList<>();
            for (Intent next = newest != null ? newest : Shadows.shadowOf(top.get()).getNextStartedActivity(); next != null;
                    next = Shadows.shadowOf(top.get()).getNextStartedActivity()) {
                started.add(0, next);
            }
            return started;
        }

        /** The newest screen started, waiting up to tries times 10 ms for a reply to arrive. */
        static Intent awaitStarted(Activity current, int tries) throws InterruptedException {
            Intent next = null;
            for (int i = 0; i < tries && next == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                next = Shadows.shadowOf(current).getNextStartedActivity();
                if (next == null) Thread.sleep(10);
            }
            return next;
        }

        static ActivityController<? extends Activity> start(Intent intent) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("not in the build yet: " + intent.getComponent().getClassName());
                return null;
            }
            ActivityController<? extends Activity> a = Robolectric.buildActivity(cls, intent).setup();
            System.out.println("started: " + cls.getName() + " " + intent);
            return a;
        }

        static View find(Activity a, String idName) {
            int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
            return find(a, idName, root -> id == 0 ? null : root.findViewById(id));
        }

        /** A view that shows, as a finger finds it (text: finds only those too), else none. */
        static View shown(Activity a, String idName) {
            int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
            return find(a, idName, root -> {
                View v = id == 0 ? null : root.findViewById(id);
                return v != null && v.isShown() ? v : null;
            });
        }

        /** The first view that lookup finds in the dialogs on screen, newest first, else in the screen. */
        static View find(Activity a, String name, Function<View, View> lookup) {
            View v = null;
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0 && v == null; i--) {
                if (dialogs.get(i).isShowing()) v = lookup.apply(dialogs.get(i).getWindow().getDecorView());
            }
            if (v == null) v = lookup.apply(a.getWindow().getDecorView());
            if (v == null) throw new IllegalArgumentException("no view " + name + " in " + a);
            return v;
        }

        static android.content.Context owner(Dialog d) {
            android.content.Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            return c;
        }

        static View withText(View v, String label) {
            if (v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())) return v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
            return null;
        }

        /** A finger on row N of a list: a RecyclerView's rows take touches, a ListView's (or grid's) a click. */
        static void touch(View view, int position) {
            if (view instanceof AbsListView) {
                AbsListView list = (AbsListView) view;
                list.setSelection(position);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                return;
            }
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(position);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // not a double tap with the last one
            View row = list.getLayoutManager().findViewByPosition(position);
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        static void wheels(View v, List<NumberPicker> found) {
            if (v instanceof NumberPicker) found.add((NumberPicker) v);
            else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), found);
            }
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
