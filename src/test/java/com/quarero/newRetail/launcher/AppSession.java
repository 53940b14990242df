package com.quarero.newRetail.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.blue.Api;
import com.quarero.newRetail.constant.ConstantHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part: a screen and a finger. It starts the backend stand-in, points the app's host
 * setting at it, launches the manifest's launcher activity, follows the activities the app
 * starts, and prints the screen. Commands: tree, click ID, type ID TEXT, back, shot FILE,
 * wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private Toast lastToast;
    private BufferedReader in;

    @Test
    public void run() throws Exception {
        try (Backend backend = new Backend()) {
            if (!"false".equals(System.getProperty("ads"))) {
                backend.addAd(1, Backend.LOCATION_POWER_ON, 80841001, "");
            }
            ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
            Api.API_BLUE_HEAD_URL = backend.url() + "/dk/";
            System.out.println("backend stand-in at " + backend.url());
            app = RuntimeEnvironment.getApplication();
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            print();
            settle();
            print();
            shot("target/screen.png");
            in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                if (!command(line.trim())) {
                    break;
                }
            }
            System.out.println(stack.isEmpty() ? "the app has ended" : "bye");
        }
    }

    private boolean command(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "quit":
                return false;
            case "tree":
                break;
            case "click":
                find(words[1]).performClick();
                break;
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "shot":
                shot(words[1]);
                return true;
            case "wait":
                long ms = Long.parseLong(words[1]);
                for (long step = 0; step < ms; step += 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - step)));
                    Thread.sleep(10);
                    follow();
                }
                break;
            case "":
                return true;
            default:
                System.out.println("commands: tree, click ID, type ID TEXT, back, shot FILE, wait MS, quit");
                return true;
        }
        if (in.ready()) {
            // The next command is already typed: it follows at once, as a finger would.
            follow();
            return true;
        }
        settle();
        if (!stack.isEmpty()) {
            print();
        }
        return true;
    }

    /** Lets replies from the network reach the main thread, following what they start. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            Thread.sleep(25);
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void follow() {
        try {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    start(next);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean topGone = false;
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                topGone |= c == stack.peek();
                stack.remove(c);
                c.pause().stop().destroy();
            }
        }
        if (topGone && !stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    private void print() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        dump(current().getWindow().getDecorView(), "", out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            dump(dialog.getWindow().getDecorView(), "", out);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            lastToast = toast;
        }
        System.out.print(out);
    }

    private void dump(View view, String indent, StringBuilder out) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).isChecked()) {
            line.append(" [checked]");
        }
        if (view instanceof WebView) {
            line.append(" url=").append(((WebView) view).getUrl());
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
