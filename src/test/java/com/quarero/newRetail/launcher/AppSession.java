package com.quarero.newRetail.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.service.notification.StatusBarNotification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import app.ble.car.CarGattShadow;
import app.ble.car.StandInCar;
import app.keystore.AndroidKeyStoreProvider;

import com.fennetix.kppsdkv2.service.KPPService;
import com.quarero.newRetail.backend.Accounts;
import com.quarero.newRetail.backend.DigitalKey;
import com.quarero.newRetail.backend.Vehicles;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.activity.OnlineWebActivity;
import com.quarero.newRetail.backend.Home;
import com.quarero.newRetail.network.download.DownloadService;
import com.squareup.picasso.PicassoProvider;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.quarero.newRetail.blue.Api;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.utils.SPUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part: a screen and a finger. It starts the backend stand-in, points the app's host
 * setting at it, launches the manifest's launcher activity, follows the activities the app
 * starts, and prints the screen. Commands: tree, click ID, type ID TEXT, back, start ACTIVITY,
 * shot FILE, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = CarGattShadow.class)
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, Activity> callers = new HashMap<>();
    private Application app;
    private StandInCar car;
    private KPPService kppService;
    private Toast lastToast;
    private BufferedReader in;

    @Test
    public void run() throws Exception {
        try (Backend backend = new Backend()) {
            if (!"false".equals(System.getProperty("ads"))) {
                backend.addAd(1, Backend.LOCATION_POWER_ON, 80841001, "");
            }
            ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
            if (System.getProperty("user") != null) {
                // As after an earlier sign-in: the backend's session for that user, its token kept.
                backend.sessions.put("launcher-session", System.getProperty("user"));
                Config.token = "launcher-session";
            }
            Api.API_BLUE_HEAD_URL = backend.url() + "/dk/";
            // The user's car has a digital key, and the car stands near the phone (it advertises while the app waits).
            DigitalKey.of(backend).addCar(Accounts.PHONE, Vehicles.DEMO_VIN, "皖A12345", "瑞风S4");
            System.out.println("backend stand-in at " + backend.url());
            app = RuntimeEnvironment.getApplication();
            // This phone's SIM and its WeChat/QQ accounts (openids not yet bound to a phone).
            JVerificationInterface.setPhoneNumber(Accounts.PHONE);
            UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-openid-1", "微信车主", "男", "https://img.example/wx.png");
            UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-openid-1", "QQ车主", "女", "https://img.example/qq.png");
            // The user allows the phone-state permission the one-click login asks for.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            if (Boolean.getBoolean("expired")) {
                // Signed in on an earlier start, with a session the backend no longer knows.
                SPUtil.putObject("APP_LOGIN", true);
                SPUtil.putString("APP_NO", "U1");
                SPUtil.putString("APP_TOKEN", "expired");
            }
            // The system's part: the device keystore, and binding the app's own digital-key service.
            AndroidKeyStoreProvider.install();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            car = new StandInCar("00:11:22:33:44:55", "TBOX-1", Vehicles.DEMO_VIN, 20);
            Intent kpp = new Intent(app, KPPService.class);
            kppService = Robolectric.buildService(KPPService.class, kpp).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(kpp.getComponent(), kppService.onBind(kpp));
            DownloadService.DOWNLOAD_URL = backend.home.apkUrl();
            OnlineWebActivity.SERVICE_URL = backend.url() + "/webchat/visitor.html";
            backend.home.latestVersion = System.getProperty("version", backend.home.latestVersion);
            backend.home.liveActivityId = Integer.getInteger("live", 0);
            // The device: the app installed signed with the release key, its providers created.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{Home.releaseSignature()};
            Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            print();
            settle();
            print();
            shot("target/screen.png");
            in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                try {
                    if (!command(line.trim())) {
                        break;
                    }
                } catch (IllegalArgumentException | IndexOutOfBoundsException mistyped) {
                    System.out.println(mistyped.getMessage());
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
                edit(find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "open":
                Intent intent = new Intent().setClassName(app, words[1].contains(".") ? words[1] : app.getPackageName() + ".activity." + words[1]);
                for (String extra : words.length > 2 ? words[2].split(" ") : new String[0]) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                start(intent);
                break;
            case "pick":
                String[] rowAndId = words[2].split(" ");
                int row = Integer.parseInt(rowAndId[0]);
                View rows = find(words[1]);
                if (rows instanceof android.widget.ListView) {
                    android.widget.ListView list = (android.widget.ListView) rows;
                    list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
                } else {
                    // A RecyclerView's row, or the view with that id inside it.
                    View item = ((ViewGroup) rows).getChildAt(row);
                    int id = rowAndId.length > 1 ? app.getResources().getIdentifier(rowAndId[1], "id", app.getPackageName()) : 0;
                    (id == 0 ? item : item.findViewById(id)).performClick();
                }
                break;
            case "spin":
                // Sets the Nth number wheel of the screen or dialog (a date picker's year, month, ...).
                List<NumberPicker> wheels = new ArrayList<>();
                wheels(root(), wheels);
                wheels.get(Integer.parseInt(words[1])).setValue(Integer.parseInt(words[2]));
                break;
            case "marker":
                com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) find(words[1])).getMap();
                map.tap(map.getOverlays(com.amap.api.maps.model.Marker.class).get(Integer.parseInt(words[2])));
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "js":
                js(words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "");
                break;
            case "push":
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TITLE, words[1])
                        .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, words.length > 2 ? words[2] : ""));
                break;
            case "open-notification":
                StatusBarNotification[] shown = app.getSystemService(NotificationManager.class).getActiveNotifications();
                shown[shown.length - 1].getNotification().contentIntent.send();
                break;
            case "allow":
            case "deny":
                ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
                if (asked == null) {
                    System.out.println("no permission is asked for");
                    return true;
                }
                int[] answers = new int[asked.requestedPermissions.length];
                Arrays.fill(answers, words[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (words[0].equals("allow")) {
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                }
                // The system's permission screen pauses the app's screen; the answer comes before it resumes.
                stack.peek().pause();
                current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
                stack.peek().resume();
                break;
            case "bluetooth":
                // The user switches Bluetooth in the system's settings.
                boolean on = "on".equals(words[1]);
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
                if (!on) {
                    car.phoneBluetoothOff();
                }
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            case "longpress":
                WebView web = (WebView) find("fl_browser", WebView.class);
                shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, words[1]));
                shadowOf(web).getOnLongClickListener().onLongClick(web);
                break;
            case "shot":
                shot(words[1]);
                return true;
            case "wait":
                long ms = Long.parseLong(words[1]);
                for (long step = 0; step < ms; step += 100) {
                    // Fake time moves in steps shorter than the car's replies take, the SDK's BLE worker catching up on each.
                    for (long tick = step; tick < Math.min(step + 100, ms); tick += StandInCar.REPLY_DELAY_MS / 2) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(StandInCar.REPLY_DELAY_MS / 2, ms - tick)));
                        StandInCar.idlePhoneWorker(kppService);
                    }
                    car.advertise();
                    Thread.sleep(10);
                    // The SDK's BLE worker catches up before more time passes, however busy the host is.
                    StandInCar.idlePhoneWorker(kppService);
                    follow();
                }
                break;
            case "":
                return true;
            default:
                System.out.println("commands: tree, click ID, type ID TEXT, back, shot FILE, wait MS, open ACTIVITY [KEY=VALUE ...],"
                        + " pick LIST ROW [ID], spin N VALUE, marker MAP N, js METHOD [ARGS], push TITLE TEXT, open-notification, longpress URL,"
                        + " allow, deny, bluetooth on|off, quit");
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
            ShadowActivity.IntentForResult forResult = shadowOf(current()).getNextStartedActivityForResult();
            if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(intent)) {
                callers.put(intent.getComponent().getClassName(), current());
            }
            stack.peek().pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void follow() {
        try {
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    start(next);
                } else {
                    System.out.println("-- the system would open: " + next);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean topGone = false;
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                Activity caller = callers.remove(c.get().getClass().getName());
                if (caller != null) {
                    shadowOf(caller).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                    System.out.println("-- result to " + caller.getClass().getSimpleName() + ": "
                            + shadowOf(c.get()).getResultCode() + " " + shadowOf(c.get()).getResultIntent());
                }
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

    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The field itself, or the first one inside a view that holds one (a SearchView). */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = edit(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    /** The page calls the app's bridge: METHOD and its arguments (numbers, true/false, text; a JSON array whole). */
    private void js(String name, String args) throws Exception {
        Object bridge = shadowOf((WebView) find("fl_browser", WebView.class)).getJavascriptInterface("js2android");
        String[] values = args.isEmpty() ? new String[0] : args.startsWith("[") ? args.split(" (?=[^\\]]*$)") : args.split(" ");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == values.length) {
                Object[] in = new Object[values.length];
                for (int i = 0; i < in.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    in[i] = type == int.class ? Integer.valueOf(values[i]) : type == boolean.class ? Boolean.valueOf(values[i]) : values[i];
                }
                System.out.println("js2android." + name + " -> " + m.invoke(bridge, in));
                return;
            }
        }
        System.out.println("no bridge method " + name + " with " + values.length + " arguments");
    }

    /** The first view of the type under the view with that id. */
    private View find(String idName, Class<? extends View> type) {
        View view = find(idName);
        while (!type.isInstance(view)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view;
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        id = id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");
        View view = id == 0 ? null : shown(root(), id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    /** The view with that id that is on screen (a hidden fragment may hold another). */
    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        dump(current().getWindow().getDecorView(), "", out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            dump(dialog.getWindow().getDecorView(), "", out);
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            out.append("-- notification: ").append(n.getNotification().extras.get(Notification.EXTRA_TITLE)).append(": ")
                    .append(n.getNotification().extras.get(Notification.EXTRA_TEXT)).append('\n');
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
        if (view.getId() != View.NO_ID && ((view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01)) {
            line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).isChecked()) {
            line.append(" [checked]");
        }
        if (view instanceof com.amap.api.maps.MapView) {
            com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) view).getMap();
            line.append(" camera=").append(map.getCameraPosition().target).append(" zoom ").append(map.getCameraPosition().zoom);
            for (com.amap.api.maps.model.Marker m : map.getOverlays(com.amap.api.maps.model.Marker.class)) {
                line.append(" marker@").append(m.getPosition());
            }
            for (com.amap.api.maps.model.Circle c : map.getOverlays(com.amap.api.maps.model.Circle.class)) {
                line.append(" circle@").append(c.getCenter()).append(" r=").append(c.getRadius()).append("m");
            }
            for (com.amap.api.maps.model.Polyline l : map.getOverlays(com.amap.api.maps.model.Polyline.class)) {
                line.append(" line of ").append(l.getPoints().size()).append(" points");
            }
        }
        if (view instanceof WebView) {
            line.append(" url=").append(((WebView) view).getUrl())
                    .append(" js=").append(shadowOf((WebView) view).getLastEvaluatedJavascript());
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
