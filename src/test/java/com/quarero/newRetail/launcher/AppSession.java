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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
@org.robolectric.annotation.Config(shadows = {CarGattShadow.class, AppSession.HostedPage.class})
public class AppSession {
    // The top is the screen the user sees and current() reads it; run's loop ends once the last
    // activity has finished and been popped.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // Keyed by the class name of an activity started for a result, holding the activity that
    // asked; one caller per class is kept, and follow removes it when it delivers the result.
    private final Map<String, Activity> callers = new HashMap<>();
    private Application app;
    private StandInCar car;
    private KPPService kppService;
    // The toast already printed, compared by identity, so print shows each toast once.
    private Toast lastToast;
    // Standard input; command checks ready() on it to tell whether more commands are already
    // waiting.
    private BufferedReader in;
    /** The scan the app asked the scanner app for, until it is answered. */
    private Intent scanning;
    // Used both to register the scanner's handler and to recognise the app's scan intent in
    // otherApp.
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    @Test
    public void run() throws Exception {
        // The backend is closed when run ends, however it ends.
        try (Backend backend = new Backend()) {
            // An ad is set up unless the system property ads is exactly "false"; the arguments are
            // passed as they stand.
            if (!"false".equals(System.getProperty("ads"))) {
                backend.addAd(1, Backend.LOCATION_POWER_ON, 80841001, "");
            }
            ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
            if (System.getProperty("user") != null) {
                // As after an earlier sign-in: the backend's session for that user, its token kept.
                Config.token = backend.accounts.session(System.getProperty("user"));
            }
            Api.API_BLUE_HEAD_URL = backend.url() + "/dk/";
            // The user's car has a digital key, and the car stands near the phone (it advertises while the app waits).
            DigitalKey.of(backend).addCar(Accounts.PHONE, Vehicles.DEMO_VIN, "皖A12345", "S1");
            System.out.println("backend stand-in at " + backend.url());
            app = RuntimeEnvironment.getApplication();
            // This phone's SIM and its WeChat/QQ accounts (openids not yet bound to a phone).
            JVerificationInterface.setPhoneNumber(Accounts.PHONE);
            UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-openid-1", "微信车主", "男", "https://img.example/wx.png");
            UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-openid-1", "QQ车主", "女", "https://img.example/qq.png");
            // The user allows the phone-state permission the one-click login asks for.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // Boolean.getBoolean is true only when the system property expired equals true,
            // ignoring case.
            if (Boolean.getBoolean("expired")) {
                // Signed in on an earlier start, with a session the backend no longer knows.
                SPUtil.putObject("APP_LOGIN", true);
                SPUtil.putString("APP_NO", "U1");
                SPUtil.putString("APP_TOKEN", "expired");
            }
            // The system's part: the device keystore, and binding the app's own digital-key service.
            AndroidKeyStoreProvider.install();
            // Bluetooth starts on; the bluetooth command switches it later.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            car = new StandInCar("00:11:22:33:44:55", "TBOX-1", Vehicles.DEMO_VIN, 20);
            Intent kpp = new Intent(app, KPPService.class);
            // The service is created once and its binder registered for its component, so every
            // bindService from the app reaches this instance; the wait command idles its worker
            // through kppService.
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
            // FileProvider reads its paths from the provider's meta-data, so its ProviderInfo is
            // resolved with GET_META_DATA before create.
            Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                    .resolveContentProvider(app.getPackageName() + ".fileProvider", PackageManager.GET_META_DATA));
            // The phone's gallery (two pictures) and its scanner app.
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
            installScanner(app);
            // The manifest's launcher intent names its component, so start can load the class by
            // name.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // The screen is printed as first drawn and again after settle has let the first
            // replies arrive; the screenshot shows that second state.
            print();
            settle();
            print();
            shot("target/screen.png");
            in = new BufferedReader(new InputStreamReader(System.in));
            // Reading stops at end of input, once the app's last activity has gone, or when
            // command returns false for quit.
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
        // At most three words, so the last keeps its spaces: "type tvPhone a b" gives type,
        // tvPhone and "a b".
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "quit":
                return false;
            case "tree":
                // tree does nothing itself; the settle and print after the switch show the screen.
                break;
            case "click":
                tap(find(words[1]));
                break;
            case "type":
                edit(find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "open":
                // A name without a dot is taken from the package's activity subpackage, so "open
                // LoginActivity" becomes the package name plus ".activity.LoginActivity"; extras
                // are strings split at their first '=', and a word without '=' throws
                // StringIndexOutOfBoundsException.
                Intent intent = new Intent().setClassName(app, words[1].contains(".") ? words[1] : app.getPackageName() + ".activity." + words[1]);
                for (String extra : words.length > 2 ? words[2].split(" ") : new String[0]) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                start(intent);
                break;
            case "pick":
                // words[2] holds the row number and an optional id name, as in "pick rv_blue_auth
                // 0 tv_car_no".
                String[] rowAndId = words[2].split(" ");
                int row = Integer.parseInt(rowAndId[0]);
                View rows = find(words[1]);
                if (rows instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) rows;
                    // An AdapterView gets a fresh row view built by its adapter, not the one on
                    // screen, with that row's own item id.
                    list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
                } else {
                    // A RecyclerView's row, or the view with that id inside it.
                    View item = ((ViewGroup) rows).getChildAt(row);
                    int id = rowAndId.length > 1 ? app.getResources().getIdentifier(rowAndId[1], "id", app.getPackageName()) : 0;
                    tap(id == 0 ? item : item.findViewById(id));
                }
                break;
            case "spin":
                // Sets the Nth number wheel of the screen or dialog (a date picker's year, month, ...).
                List<NumberPicker> wheels = new ArrayList<>();
                // Wheels are numbered in depth-first order over root(), so while a dialog shows
                // its wheels are counted instead of the screen's.
                wheels(root(), wheels);
                wheels.get(Integer.parseInt(words[1])).setValue(Integer.parseInt(words[2]));
                break;
            case "marker":
                // Taps the Nth marker overlay of the map view, counted in the order getOverlays
                // returns them.
                com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) find(words[1])).getMap();
                map.tap(map.getOverlays(com.amap.api.maps.model.Marker.class).get(Integer.parseInt(words[2])));
                break;
            case "back":
                // A showing dialog takes the back press before the screen does.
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
                // The push is a broadcast limited to the app's own package, carrying the title and
                // the text.
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TITLE, words[1])
                        .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, words.length > 2 ? words[2] : ""));
                break;
            case "open-notification":
                StatusBarNotification[] shown = app.getSystemService(NotificationManager.class).getActiveNotifications();
                // The last active notification is opened; with none, index -1 throws and the loop
                // reports it.
                shown[shown.length - 1].getNotification().contentIntent.send();
                break;
            case "allow":
            case "deny":
                ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
                if (asked == null) {
                    System.out.println("no permission is asked for");
                    return true;
                }
                // Every permission in the request gets the same answer.
                int[] answers = new int[asked.requestedPermissions.length];
                Arrays.fill(answers, words[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (words[0].equals("allow")) {
                    // Allowing also grants the permissions to the app, so later permission checks
                    // pass.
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
            case "network":
                // The phone's connectivity, as the device reports it.
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo("on".equals(words[1])
                        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
                break;
            case "file-input":
                // The page's file input asks for a file: the WebView calls its chrome client's file chooser.
                WebView page = (WebView) find("fl_browser", WebView.class);
                // The chooser callback only prints the files it is given; the chooser params are
                // null.
                shadowOf(page).getWebChromeClient().onShowFileChooser(page,
                        files -> System.out.println("-- the page's file input gets " + Arrays.toString(files)), null);
                break;
            case "link":
                // The page follows a link: the WebView asks its client, and loads the address itself if the client leaves it.
                WebView browser = (WebView) find("fl_browser", WebView.class);
                if (!shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, words[1])) {
                    browser.loadUrl(words[1]);
                }
                break;
            case "scan":
                // The scanner app reads a code with the user's text and returns it.
                if (scanning == null) {
                    System.out.println("no scan is open");
                    return true;
                }
                // The text is taken from the whole line after "scan", not from words, so "scan AB
                // CD" returns "AB CD"; the open scan is cleared after one answer.
                shadowOf(current()).receiveResult(scanning, Activity.RESULT_OK, new Intent()
                        .putExtra("SCAN_RESULT", line.substring(4).trim()).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
                scanning = null;
                break;
            case "longpress":
                WebView web = (WebView) find("fl_browser", WebView.class);
                // The long press sees a hit on an image at the given URL, as if the finger held
                // that picture.
                shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, words[1]));
                shadowOf(web).getOnLongClickListener().onLongClick(web);
                break;
            case "shot":
                shot(words[1]);
                // shot returns before the settle and print below.
                return true;
            case "wait":
                long ms = Long.parseLong(words[1]);
                // The fake clock advances in 100 ms steps; within a step the main looper idles in
                // halves of the car's reply delay, the last one cut so the total ends at ms: wait
                // 250 runs steps at 0, 100 and 200, the third covering 200 to 250.
                for (long step = 0; step < ms; step += 100) {
                    // Fake time moves in steps shorter than the car's replies take, the SDK's BLE worker catching up on each.
                    for (long tick = step; tick < Math.min(step + 100, ms); tick += StandInCar.REPLY_DELAY_MS / 2) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(StandInCar.REPLY_DELAY_MS / 2, ms - tick)));
                        StandInCar.idlePhoneWorker(kppService);
                    }
                    // The car advertises once per step, and the short real sleep gives other
                    // threads a chance to run.
                    car.advertise();
                    Thread.sleep(10);
                    // The SDK's BLE worker catches up before more time passes, however busy the host is.
                    StandInCar.idlePhoneWorker(kppService);
                    // Following after each step lets screens started mid-wait appear, and finished
                    // ones close, as time passes.
                    follow();
                }
                break;
            case "":
                // A blank line does nothing and prints nothing.
                return true;
            default:
                System.out.println("commands: tree, click ID, type ID TEXT, back, shot FILE, wait MS, open ACTIVITY [KEY=VALUE ...],"
                        + " pick LIST ROW [ID], spin N VALUE, marker MAP N, js METHOD [ARGS], push TITLE TEXT, open-notification, longpress URL,"
                        + " allow, deny, bluetooth on|off, network on|off, file-input, link URL, scan TEXT, quit");
                return true;
        }
        if (in.ready()) {
            // The next command is already typed: it follows at once, as a finger would.
            follow();
            // With settle and print skipped, only the command before a pause in the input shows
            // the screen.
            return true;
        }
        // settle lets about a second of real time pass so network replies arrive before the screen
        // is printed.
        settle();
        if (!stack.isEmpty()) {
            print();
        }
        return true;
    }

    /** Lets replies from the network reach the main thread, following what they start. */
    private void settle() throws InterruptedException {
        // 40 passes of idle, follow and a 25 ms real sleep, about one second, in which replies
        // from the backend's threads get posted to and run on the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            Thread.sleep(25);
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            // If the current screen's last startActivityForResult matches this intent by
            // filterEquals (action, data, type, component and categories; extras ignored), it is
            // recorded as the caller that will get the result.
            ShadowActivity.IntentForResult forResult = shadowOf(current()).getNextStartedActivityForResult();
            if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(intent)) {
                callers.put(intent.getComponent().getClassName(), current());
            }
            // The old top is paused and stopped but kept on the stack, so back can return to it.
            stack.peek().pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume until it is visible.
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void follow() {
        try {
            // Each started service is built, created and given one start command; its controller
            // is not kept, so it is never destroyed here.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            // An intent naming a component is an activity of this app; one without goes to another
            // app. A class that cannot be loaded ends the session as IllegalStateException, which
            // run does not catch.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    start(next);
                } else {
                    otherApp(next);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            // Page loads in the top screen's WebViews finish now, so pages started by the last
            // command report their title.
            finishPageLoads(current().getWindow().getDecorView());
        }
        boolean topGone = false;
        // The stack is copied first because finished screens are removed while iterating; any
        // screen, not only the top, may have finished.
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                Activity caller = callers.remove(c.get().getClass().getName());
                if (caller != null) {
                    // The result goes to the recorded caller with the finished screen's own
                    // intent, which receiveResult matches against the request the caller made.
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
        // When the top screen went, the one now on top restarts and resumes, as after a back
        // press.
        if (topGone && !stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    /** Another app on the phone answers an intent meant for it: the crop app, the scanner (see scan). */
    private void otherApp(Intent intent) {
        // The picture is read from the intent's data address and cut to its centred square: 640 by
        // 480 gives side 480 and left edge (640 - 480) / 2 = 80; it is then scaled to outputX on
        // each side, or kept at 480 without that extra.
        if ("com.android.camera.action.CROP".equals(intent.getAction())) {
            // The crop app cuts the middle square at the asked size and hands it back in "data".
            Bitmap picture;
            try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            int side = Math.min(picture.getWidth(), picture.getHeight());
            Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
            int size = intent.getIntExtra("outputX", side);
            System.out.println("-- the crop app returns a " + size + "x" + size + " picture");
            shadowOf(current()).receiveResult(intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createScaledBitmap(square, size, size, true)));
        } else if (SCAN.equals(intent.getAction())) {
            // Kept until the scan command answers it; a second scan before then replaces it.
            scanning = intent;
            System.out.println("-- the scanner app is open (scan TEXT answers)");
        } else {
            // Its address whole, which the intent's own text shortens.
            System.out.println("-- the system would open: " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
        }
    }

    /** A scanner app on the phone, which zxing's scan intent finds. */
    public static void installScanner(Application app) {
        // A resolver entry for the scan action with the default category lets the app find a
        // scanner installed; the start itself still comes back through follow to otherApp.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    /** As the WebViews' host: each page load started finishes, with the title of the page at its address. */
    public static void finishPageLoads(View view) {
        // Children are visited first, so WebViews nested anywhere in the layout are reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            finishPageLoads(((ViewGroup) view).getChildAt(i));
        }
        String url = view instanceof WebView ? ((WebView) view).getUrl() : null;
        HostedPage page = view instanceof WebView ? Shadow.extract(view) : null;
        // page is only set for a WebView, and url is null otherwise, so the first test stops
        // before page is read; non-http addresses and a page already finished at this URL are
        // skipped, so repeated follows fire the callbacks once per address.
        if (url == null || !url.startsWith("http") || url.equals(page.finished)) {
            return;
        }
        WebView web = (WebView) view;
        page.finished = url;
        page.title = url;
        // The page is fetched on the calling thread; the pattern takes the first title, and since
        // . does not match line breaks a title split over lines leaves the URL as title.
        try (InputStream in = new URL(url).openStream()) {
            Matcher tag = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            page.title = tag.find() ? tag.group(1) : url;
        } catch (IOException unreachable) {
            // A page that does not load finishes with its address as the title.
        }
        // The chrome client hears the title before the page client hears the load finish; either
        // is skipped when unset.
        if (page.getWebChromeClient() != null) {
            page.getWebChromeClient().onReceivedTitle(web, page.title);
        }
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().onPageFinished(web, url);
        }
    }

    /** A WebView as the launcher hosts it: the title and progress of the page it finished loading. */
    @Implements(WebView.class)
    public static class HostedPage extends ShadowWebView {
        /**
         * finished and title are set only by finishPageLoads.
         */
        String finished;
        String title;

        @Implementation
        @Override
        protected String getTitle() {
            // Until a load has finished, the base shadow's title is returned.
            return title != null ? title : super.getTitle();
        }

        /** 100 once the page at the WebView's address has finished, as a phone reports it (a page it could not fetch included). */
        @Implementation
        protected int getProgress() {
            // Loading a new address drops this to 0 until finishPageLoads finishes that address
            // too.
            return finished != null && finished.equals(getUrl()) ? 100 : 0;
        }
    }

    /** The phone's gallery: MediaStore's images, two pictures it draws at first use and those that apps save. */
    public static class Gallery extends ContentProvider {
        /**
         * Pictures inserted into this provider instance; their ids are positions in this list
         * counted from 1.
         */
        private final List<File> saved = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The address, selection and order are ignored: every query returns one DATA column
            // with the two drawn pictures first, then the saved ones in insert order.
            MatrixCursor pictures = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            File dir = folder();
            int[] colours = {Color.rgb(242, 122, 26), Color.rgb(33, 150, 243)};
            for (int i = 0; i < colours.length; i++) {
                File file = new File(dir, "IMG_" + (i + 1) + ".jpg");
                // A picture is drawn only when its file is missing and the folder exists or can be
                // made; its row is added either way.
                if (!file.isFile() && (dir.isDirectory() || dir.mkdirs())) {
                    // 640 by 480 in one solid colour per picture, written as JPEG at quality 90.
                    Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(colours[i]);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                pictures.addRow(new Object[]{file.getPath()});
            }
            for (File file : saved) {
                pictures.addRow(new Object[]{file.getPath()});
            }
            return pictures;
        }

        private static File folder() {
            return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /** A new picture in the gallery, which the app writes through the address it gets back. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = folder();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // The file is named by the inserted DISPLAY_NAME but not created here; opening it for
            // writing through openFile creates it.
            saved.add(new File(dir, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
            // The id is the list size after adding, so the first insert returns id 1, which
            // openFile maps back to index 0.
            return ContentUris.withAppendedId(uri, saved.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An id that was never returned throws IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(saved.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted or updated; both report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private View root() {
        // The latest dialog counts only while showing, so a dismissed dialog no longer hides the
        // screen from find and spin.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private static void wheels(View view, List<NumberPicker> found) {
        // Depth-first, each picker before its children, in child order.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** A finger's tap: the view is pressed while it takes the click, as a touch leaves it. */
    private static void tap(View view) {
        // The pressed state around the click lets code that checks isPressed during the click see
        // a touch.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The field itself, or the first one inside a view that holds one (a SearchView). */
    private static EditText edit(View view) {
        // Searches depth-first and returns null when no EditText is found.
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
        // A first argument starting with [ is a JSON array kept whole: the split is only at spaces
        // with no ] after them, so "[1, 2] x y" gives "[1, 2]", "x" and "y".
        String[] values = args.isEmpty() ? new String[0] : args.startsWith("[") ? args.split(" (?=[^\\]]*$)") : args.split(" ");
        for (Method m : bridge.getClass().getMethods()) {
            // The first public method with this name and argument count is called; int and boolean
            // parameters are parsed and any other gets the text as it stands.
            if (m.getName().equals(name) && m.getParameterCount() == values.length) {
                Object[] in = new Object[values.length];
                for (int i = 0; i < in.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    in[i] = type == int.class ? Integer.valueOf(values[i]) : type == boolean.class ? Boolean.valueOf(values[i]) : values[i];
                }
                // invoke returns null for a void method, which is printed as null.
                System.out.println("js2android." + name + " -> " + m.invoke(bridge, in));
                return;
            }
        }
        System.out.println("no bridge method " + name + " with " + values.length + " arguments");
    }

    /** The first view of the type under the view with that id. */
    private View find(String idName, Class<? extends View> type) {
        // Descends through first children only until a view of the type is found; a leaf of
        // another type ends in ClassCastException.
        View view = find(idName);
        while (!type.isInstance(view)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view;
    }

    private View find(String idName) {
        // The app's ids are tried first, then the platform's, so names such as content resolve
        // too.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        id = id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");
        // Only views visible in root() count; while a dialog shows, the screen behind it cannot be
        // reached.
        View view = id == 0 ? null : shown(root(), id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    /** The view with that id that is on screen (a hidden fragment may hold another). */
    private static View shown(View view, int id) {
        // A view that is gone or invisible hides its whole subtree, so only the copy the user can
        // see is returned.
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
        // current() must exist, so print is called only while the stack is not empty.
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        dump(current().getWindow().getDecorView(), "", out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            dump(dialog.getWindow().getDecorView(), "", out);
        }
        // Every active notification is listed on each print, not only new ones.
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
        // Only ids of the app (package byte 0x7f) or the platform (0x01) have entry names, as
        // 0x7f0a0012 >>> 24 gives 0x7f; generated ids have none to look up.
        if (view.getId() != View.NO_ID && ((view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01)) {
            line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).isChecked()) {
            line.append(" [checked]");
        }
        // Map views show their camera target, zoom and each marker, circle and polyline overlay.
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
        // Hidden views are printed with their state, but the children of a hidden group are not.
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
        // The size is kept at least 1 by 1 since Bitmap.createBitmap rejects zero, which a screen
        // not yet laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
