package com.quarero.newRetail.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;
import com.quarero.newRetail.HomeJobsTest;
import com.quarero.newRetail.R;
import com.quarero.newRetail.activity.LoginActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.backend.DigitalKey;
import com.quarero.newRetail.blue.blue_auth.BluetoothAuthorizationActivity;
import com.quarero.newRetail.blue.blue_auth_detail.BluetoothAuthDetailActivity;
import com.quarero.newRetail.blue.select_car.BluetoothSelectCarActivity;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.VehicleInfo;
import com.fennetix.common.utils.JsonUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Sharing a key: the list from the key server, a key's detail and its revoke, and a new share,
 * each signed by the SDK with the signed-in user's seamless credential, then sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    static final String OWNER = "13800000001";
    static final String VIN = "LJ12EKS10N4000001";
    /**
     * The Backend is made anew for each test; keys is the digital-key part of that same backend,
     * so a share added here is what the list fetches, and a share the app stores shows up in
     * keys.shares.
     */
    private Backend backend;
    private DigitalKey keys;

    @Before
    public void start() throws Exception {
        backend = new Backend();
        keys = DigitalKey.of(backend);
        DigitalKeyScreenTest.signInAndStartTheSdk(backend);
    }

    @After
    public void stop() {
        backend.close();
    }

    /** Binds a fresh KPPService: the SDK is started but its user has no credential yet. */
    static KPPService startSdk() {
        // Registering the service's binder for its ComponentName makes the SDK's bindService
        // during initSDK connect to this instance rather than start a service of its own.
        Application app = RuntimeEnvironment.getApplication();
        KPPService service = Robolectric.buildService(KPPService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KPPService.class),
                service.onBind(new Intent(app, KPPService.class)));
        // The callbacks are left empty, so success or failure is not checked here; the main-looper
        // idle below delivers the service connection and whatever the SDK posted meanwhile.
        KPPManager.getInstance().initSDK(app, new KPPSdkInitCallback() {
            @Override
            public void onKppSdkInitFailure(KPPException e) {
            }

            @Override
            public void onKppSdkInitSuccess() {
            }

            @Override
            public void onGetRootCA(RootCACallback callback) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Polls done every 20 ms of real time, idling the main looper on each pass so replies posted
     * from the backend's threads run, and gives up after HomeJobsTest.WAIT_NS without failing,
     * leaving the assertion that follows to report a timeout. The last idle runs even when done is
     * already true, flushing callbacks posted in that same pass.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException when the id names a view that is not a TextView, and
     * NullPointerException when no such view is under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * One share is put straight into the backend before the list opens, so the list's first fetch
     * returns exactly one row.
     */
    @Test
    public void theListShowsTheSharedKeysAndARowOpensItsDetailWhoseRevokeIsSignedAndRemovesIt() throws Exception {
        // The row and the detail show secondPhone, the person the key is shared with, not phone.
        keys.shares.add(new JSONObject().put("uuid", "k1").put("vin", VIN).put("vehiclePlate", "皖A12345")
                .put("vehicleModel", "S1").put("userCode", OWNER).put("phone", OWNER).put("secondPhone", "13900000002")
                .put("startTime", 1_700_000_000_000L).put("endTime", 1_800_000_000_000L));
        BluetoothAuthorizationActivity list = Robolectric.buildActivity(BluetoothAuthorizationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_blue_auth);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // A RecyclerView creates its child views only during layout, so without measure and layout
        // getChildAt(0) would be null; 1080 by 1920 leaves room for the row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("皖A12345", text(row, R.id.tv_car_no));
        assertEquals("13900000002", text(row, R.id.tv_car_authorized_person));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_car_authorized_person).getVisibility());
        assertEquals("已授权", text(row, R.id.tv_car_authorized_state3));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_car_authorized_state3).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.layout_blue_auth_empty).getVisibility());

        row.performClick();
        // opened is an array so the lambda can store the intent it polls for; the poll both waits
        // for the row's click to start the detail and takes the intent Robolectric recorded.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(list.getApplication()).getNextStartedActivity()) != null);
        assertEquals(0, opened[0].getIntExtra("status", -1));
        // The detail is built from the very intent the row started, so its extras carry the share
        // chosen in the list.
        BluetoothAuthDetailActivity detail = Robolectric.buildActivity(BluetoothAuthDetailActivity.class, opened[0]).setup().get();
        assertEquals("13900000002", ((EditText) detail.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals(VIN, text(detail.getWindow().getDecorView(), R.id.tv_car_detail_vin));
        assertEquals("收回授权", text(detail.getWindow().getDecorView(), R.id.btn_sure_auth));
        // The idle lets the layout pass run, so the visible-rect check measures real bounds; it is
        // false for a button laid out off screen or hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("on screen", detail.findViewById(R.id.btn_sure_auth).getGlobalVisibleRect(new Rect()));

        // Revoke asks for confirmation first; btn_positive of the latest dialog confirms, after
        // which the share must be gone from the backend and the detail finishing.
        detail.findViewById(R.id.btn_sure_auth).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> keys.shares.isEmpty() && detail.isFinishing());
        assertTrue(keys.shares.isEmpty());
    }

    /**
     * status 3 opens the detail without an existing share, so phone, car and times are all filled
     * in by this test.
     */
    @Test
    public void aNewShareTakesAPhoneACarAndATimeWindowIsSignedByTheSdkAndAppearsInTheList() throws Exception {
        BluetoothAuthDetailActivity detail = Robolectric.buildActivity(BluetoothAuthDetailActivity.class,
                new Intent().putExtra("status", 3)).setup().get();
        ((EditText) detail.findViewById(R.id.tvPhone)).setText("13900000002");

        // The car button starts the picker for a result; the picker is built from that same
        // intent, and the row it returns is handed to detail with receiveResult, as the system
        // would on return.
        detail.findViewById(R.id.btn_select_car).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        BluetoothSelectCarActivity cars = Robolectric.buildActivity(BluetoothSelectCarActivity.class, pick).setup().get();
        // The picker's list is taken as the first child of the content frame; it fills from the
        // backend, hence the wait before clicking row 0.
        ListView carList = (ListView) ((ViewGroup) cars.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> carList.getAdapter().getCount() > 0);
        carList.performItemClick(null, 0, 0);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(cars).getResultIntent());
        assertEquals("皖A12345", text(detail.getWindow().getDecorView(), R.id.tv_car_num));

        pickAYearFromNow(detail);

        detail.findViewById(R.id.btn_sure_auth).performClick();
        waitFor(detail::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // A fresh list screen fetches again, so one row there proves the share was stored by the
        // backend and not only shown.
        RecyclerView rows = Robolectric.buildActivity(BluetoothAuthorizationActivity.class).setup().get().findViewById(R.id.rv_blue_auth);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("13900000002", keys.shares.get(0).getString("secondPhone"));
    }

    /** Opened for a car the user has (the vin extra of the sharing list), the new share needs no car picked. */
    @Test
    public void aNewShareOpenedWithAKnownCarsVinSharesThatCar() throws Exception {
        // The user's car list is static app state; setting it to this one car lets the vin extra
        // resolve to its plate without the picker.
        Config.setVehicleInfo(Collections.singletonList(JsonUtils.fromJson(new JSONObject().put("vin", VIN)
                .put("plateLicenseNo", "皖A12345").put("seriesName", "S1").toString(), VehicleInfo.class)));
        BluetoothAuthDetailActivity detail = Robolectric.buildActivity(BluetoothAuthDetailActivity.class,
                new Intent().putExtra("status", 3).putExtra("vin", VIN)).setup().get();
        assertEquals("皖A12345", text(detail.getWindow().getDecorView(), R.id.tv_car_num));
        ((EditText) detail.findViewById(R.id.tvPhone)).setText("13900000002");
        pickAYearFromNow(detail);

        detail.findViewById(R.id.btn_sure_auth).performClick();
        waitFor(detail::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertEquals(VIN, keys.shares.get(0).getString("vin"));
        // Cleared so later tests in the same process do not see this car.
        Config.setVehicleInfo(new ArrayList<>());
    }

    /** The start picker's time as it opens, then the end picker a year later. */
    private static void pickAYearFromNow(BluetoothAuthDetailActivity detail) {
        // Confirming the start picker unchanged keeps the time it opened with; the idle then lets
        // the end picker appear, which is taken as the latest dialog.
        detail.findViewById(R.id.btn_select_time_start).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog end = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The end dialog's view is a LinearLayout whose first child is taken as the year wheel;
        // raising it by one puts the end a year after the start.
        NumberPicker year = (NumberPicker) ((LinearLayout) shadowOf(end).getView()).getChildAt(0);
        year.setValue(year.getValue() + 1);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The two button texts are compared as strings, so this holds only while the shown time
        // format sorts in time order.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.btn_select_time_end).compareTo(
                text(detail.getWindow().getDecorView(), R.id.btn_select_time_start)) > 0);
    }

    /** The key server refuses the session (403): the list stops loading, and the re-login dialog's 确定 opens the sign-in. */
    @Test
    public void aRefusedSessionEndsTheListsRequestAndSignInAgainOpensLogin() throws Exception {
        // Port 0 lets the system pick a free loopback port; every path answers 403 with no body
        // (length -1) and closes the exchange.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        refusing.start();
        try {
            // Api.API_BLUE_HEAD_URL is static, so every key-server request the list makes after
            // this goes to the refusing server.
            Api.API_BLUE_HEAD_URL = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/dk/";
            BluetoothAuthorizationActivity list = Robolectric.buildActivity(BluetoothAuthorizationActivity.class).setup().get();
            // The toast carrying the status code shows the request ended rather than hanging.
            waitFor(() -> "403".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("403", ShadowToast.getTextOfLatestToast());
            // dialog_right_txt confirms the re-login dialog, which must start LoginActivity and
            // finish the list.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_txt).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            assertTrue(list.isFinishing());
        } finally {
            // stop(0) closes at once without waiting for open exchanges; it sits in finally so a
            // failed assertion does not leave the port bound.
            refusing.stop(0);
        }
    }
}
