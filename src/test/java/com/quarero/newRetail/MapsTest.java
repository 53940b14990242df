/*
 * Drives the map screens in Robolectric against a local Backend whose session table maps token t1
 * to Vehicles.DEMO_USER, so every request the app sends carries a token the backend accepts. Each
 * test builds a screen, then calls until, which runs the main looper in timed steps until replies
 * and timers produce the expected marker, circle, polyline, toast or dialog. Tests that need a car
 * either set Config.vin first or wait for the screen to fill it from the backend's vehicle list.
 * next and result replay the start and result handshake between two screens, because Robolectric
 * records a started activity but does not build it.
 */
package com.quarero.newRetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Tip;
import com.quarero.newRetail.activity.DateSelectActivity;
import com.quarero.newRetail.activity.MapCarLocationActivity;
import com.quarero.newRetail.activity.MapCarTrackActivity;
import com.quarero.newRetail.activity.MapChargingActivity;
import com.quarero.newRetail.activity.MapElectronicFenceActivity;
import com.quarero.newRetail.activity.TrackSettingActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.backend.Vehicles;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.model.HistoryTip;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.presenter.MapLocationPresenter;
import com.quarero.newRetail.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The map screens against the backend stand-in, signed in as its demo user. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Created in signIn and closed in stopBackend; tests add routes or change sessions on it
     * before building a screen, so the screen's first requests already see them.
     */
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        // Called before the backend exists, pairing with HomeJobsTest.answersHandled in
        // stopBackend.
        HomeJobsTest.countRxTasks();
        backend = new Backend();
        // The host field is static and outlives a test, so it is pointed at this test's Backend
        // url each time.
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
        // Token t1 is registered as the demo user's session and handed to the app below; tests
        // that clear sessions or remap t1 change which user the same token stands for.
        backend.sessions.put("t1", Vehicles.DEMO_USER);
        Config.token = "t1";
        // An empty vin makes a screen that needs a car fill it from the backend;
        // carLocationShowsTheCarAndItsAddress checks that it ends up as DEMO_VIN.
        Config.vin = "";
    }

    @After
    public void stopBackend() throws Exception {
        HomeJobsTest.answersHandled(); // also lets ButterKnife take clicks again
        backend.close();
    }

    /** Lets replies and timers (up to stepMs a round) run until done holds. */
    private static void until(BooleanSupplier done, long stepMs) throws InterruptedException {
        // Runs until done holds or HomeJobsTest.WAIT_NS nanoseconds of real time pass; each round
        // advances the main looper's clock by stepMs, running timers due in that window, then
        // sleeps 10 ms so replies from the backend's threads can arrive. With stepMs 2000, a 2000
        // ms poll fires about once a round.
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(10);
        }
        // Checks done once more after the loop, so a condition that turned true in the last round
        // passes and a timeout fails with this message.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static AMap map(Activity activity, int id) {
        // The MapView id differs by screen (R.id.mapView on the car-location screen, R.id.map on
        // the others), so callers pass it.
        return ((MapView) activity.findViewById(id)).getMap();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the recorded intent off the queue; the assert fails if the
        // screen started some other activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent carries its extras, and setup brings the activity to the
        // resumed, visible state.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void result(Activity parent, Activity child) {
        // Delivers the child's result code and intent to the parent's onActivityResult, matched by
        // the child's intent; call it only after the child has set its result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void carLocationShowsTheCarAndItsAddress() throws Exception {
        MapCarLocationActivity screen = Robolectric.buildActivity(MapCarLocationActivity.class).setup().get();
        AMap map = map(screen, R.id.mapView);
        // Waits in 500 ms steps for the first marker, which needs the backend's location reply.
        until(() -> !map.getOverlays(Marker.class).isEmpty(), 500);
        // 1e-9 tolerance: the marker must sit on the backend's demo latitude apart from double
        // rounding.
        assertEquals(31.8391, map.getOverlays(Marker.class).get(0).getPosition().latitude, 1e-9);
        assertEquals("示例大厦", ((TextView) screen.findViewById(R.id.tv_location_address_name)).getText().toString());
        // Config.vin started empty, so this shows the screen chose the demo car by itself.
        assertEquals(Vehicles.DEMO_VIN, Config.getVin());
    }

    @Test
    public void eachMapScreenIsLeftWithoutACrash() {
        // With a vin set up front each screen goes straight to its car requests before it is torn
        // down.
        Config.vin = Vehicles.DEMO_VIN;
        for (Class<? extends Activity> screen : Arrays.asList(MapCarLocationActivity.class, MapChargingActivity.class,
                MapElectronicFenceActivity.class, MapCarTrackActivity.class)) {
            // Walks each screen through pause, stop and destroy in that order; the test passes
            // when none of them throws.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
    }

    @Test
    public void theLocationPollRunsEvery2000msSixteenTimesThenTimesOut() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        // Every poll answers RUNNING, so the location result never completes and the screen keeps
        // polling until it gives up.
        backend.route("/zkapi/jac-car-control/vehicle/vehicle-async-results", r -> {
            polls.incrementAndGet();
            return Backend.ok(null).put("returnSuccess", true).put("status", "RUNNING");
        });
        Robolectric.buildActivity(MapCarLocationActivity.class).setup();
        // Waits until the car is chosen while polls is still 0; an earlier poll would make this
        // wait time out.
        until(() -> polls.get() == 0 && Config.getVin().length() > 0, 100);
        // Real sleeps let any request already sent reach the backend; advancing 1900 ms, just
        // under the 2000 ms interval, must still show no poll, so the first poll waits a whole
        // interval.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        Thread.sleep(300);
        assertEquals(0, polls.get());
        // Steps of 2000 ms let one poll fire per round until the timeout toast appears.
        until(() -> "请求超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 2000);
        // Sixteen polls 2000 ms apart: the screen gives up after 16 × 2000 = 32000 ms of looper
        // time.
        assertEquals(16, polls.get());
    }

    @Test
    public void aCarLocationWithoutCoordinatesIsToldOnTheChargingMap() throws Exception {
        // A SUCCEED result whose lat and lon are empty strings, so it holds no usable coordinates.
        backend.route("/zkapi/jac-car-control/vehicle/vehicle-async-results", r -> Backend.ok(new JSONObject()
                .put("lat", "").put("lon", "")).put("returnSuccess", true).put("status", "SUCCEED"));
        Robolectric.buildActivity(MapChargingActivity.class).setup();
        until(() -> "无车辆位置信息".equals(ShadowToast.getTextOfLatestToast()), 500);
    }

    @Test
    public void anErrorPageInPlaceOfALocationAnswerIsDropped() {
        AtomicInteger results = new AtomicInteger();
        // Calls the presenter's callback directly with an HTML error body instead of JSON;
        // onResult must not run, and the test fails if onSuccess throws.
        new MapLocationPresenter.CarLocationCallBack() {
            @Override
            protected void onResult(LocationResponse bean) {
                results.incrementAndGet();
            }
        }.onSuccess("<html><body>502 Bad Gateway</body></html>");
        assertEquals(0, results.get());
    }

    @Test
    public void findCarAndSendDestinationNeedABoundCar() throws Exception {
        // Remaps t1 to another user, whose vehicle list yields no car, as the toast below shows.
        backend.sessions.put("t1", "no-car-user");
        MapCarLocationActivity screen = Robolectric.buildActivity(MapCarLocationActivity.class).setup().get();
        until(() -> "无车辆数据,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()), 100);
        // With no vin, the guide button gives the no-vin toast instead of going on.
        screen.findViewById(R.id.lly_location_guide).performClick();
        // idle runs the work the click posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.new_str_vehicle_no_vin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDefaultCarWithoutTspIsNotLocated() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        // The only car is the default (def 1) but has tspFlag 0, so the screen must not ask for
        // its location.
        backend.route("/zkapi/jac-car-control/vehicle/find-vehicle-list", r -> Backend.ok(new JSONArray().put(new JSONObject()
                .put("vin", Vehicles.DEMO_VIN).put("tspFlag", 0).put("def", 1).put("seriesName", "S1"))).put("returnSuccess", true));
        backend.route("/zkapi/jac-car-control/vehicle/query-vehicle-location", r -> {
            queries.incrementAndGet();
            return Backend.ok(null);
        });
        Robolectric.buildActivity(MapCarLocationActivity.class).setup();
        until(() -> "无车辆数据,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()), 500);
        // Zero means no location query ever reached the backend.
        assertEquals(0, queries.get());
    }

    @Test
    public void anExpiredSessionAsksToSignInAgain() throws Exception {
        // With no sessions, t1 is unknown to the backend, so the screen's first request meets an
        // expired session.
        backend.sessions.clear();
        Robolectric.buildActivity(MapElectronicFenceActivity.class).setup();
        // Waits for a showing dialog that holds tv_prompt, so a loading dialog alone does not
        // satisfy it.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_prompt) != null, 100);
    }

    @Test
    public void aFenceIsCreatedDrawnSwitchedOffAndDeleted() throws Exception {
        MapElectronicFenceActivity fences = Robolectric.buildActivity(MapElectronicFenceActivity.class).setup().get();
        // The fence screen has no vin until the backend's vehicle list arrives.
        until(() -> Config.getVin().length() > 0, 100);
        // A real pause lets the car marker's reply land before the marker is read below.
        Thread.sleep(300);
        map(fences, R.id.map).tap(map(fences, R.id.map).getOverlays(Marker.class).get(0)); // no fence yet: no switch
        assertNull(fences.findViewById(R.id.tv_info_control));
        fences.findViewById(R.id.rll_e_new).performClick();
        // The new-fence button must have started MapEFenceSettingActivity; next builds it from
        // that intent.
        Activity setting = next(fences, com.quarero.newRetail.activity.MapEFenceSettingActivity.class);
        // The setting screen's marker shows the car's position, which becomes the fence centre.
        until(() -> !map(setting, R.id.map).getOverlays(Marker.class).isEmpty(), 1000);
        ((EditText) setting.findViewById(R.id.et_radius)).setText("1.5");
        // Saving sends the typed radius to the backend and finishes the setting screen.
        setting.findViewById(R.id.btn_save).performClick();
        until(setting::isFinishing, 1000);
        // Hands the setting screen's result back so the fence screen draws the new fence.
        result(fences, setting);
        AMap map = map(fences, R.id.map);
        Circle circle = map.getOverlays(Circle.class).get(0);
        // 1.5 typed gives a 1500 m circle: the form takes kilometres, the map draws metres.
        assertEquals(1500, circle.getRadius(), 1e-6);
        // The fence centre is the car's position from the backend.
        assertEquals(31.8391, circle.getCenter().latitude, 1e-9);

        // Tapping the car marker again now shows the info window with its switch, which was absent
        // before the fence existed.
        map.tap(map.getOverlays(Marker.class).get(0));
        TextView control = fences.findViewById(R.id.tv_info_control);
        assertEquals("点击关闭", control.getText().toString());
        // Switching off removes the circle from the map and stores enabled 0 on the backend.
        control.performClick();
        until(() -> map.getOverlays(Circle.class).isEmpty(), 100);
        // Vehicles.of reads the backend's own record, so this checks what the server stored, not
        // what the screen shows.
        assertEquals(0, Vehicles.of(backend).fence(Vehicles.DEMO_VIN).getInt("enabled"));

        // Delete asks for confirmation first; btn_positive confirms it.
        fences.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Waits both for the backend record to be gone and for the empty-state view to show.
        until(() -> Vehicles.of(backend).fence(Vehicles.DEMO_VIN) == null
                && fences.findViewById(R.id.rll_no_data).isShown(), 1000);
        assertEquals("去设置", ((TextView) fences.findViewById(R.id.tv_e_new)).getText().toString());
    }

    @Test
    public void aPickedTimeRangeShowsItsTrack() throws Exception {
        // The track screen uses this vin directly, without fetching the vehicle list first.
        Config.vin = Vehicles.DEMO_VIN;
        MapCarTrackActivity track = Robolectric.buildActivity(MapCarTrackActivity.class).setup().get();
        // The date pick goes through DateSelectActivity and then TrackDateChangeActivity; each
        // start is replayed with next and each result with result.
        track.findViewById(R.id.lly_location_date).performClick();
        DateSelectActivity dates = next(track, DateSelectActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        dates.findViewById(R.id.tv_date).performClick();
        Activity days = next(dates, com.quarero.newRetail.activity.TrackDateChangeActivity.class);
        ListView list = days.findViewById(R.id.lv_dates);
        // Picks the first listed day; a null view still reaches the list's item-click listener.
        list.performItemClick(null, 0, 0);
        result(dates, days);
        shadowOf(Looper.getMainLooper()).idle();
        dates.findViewById(R.id.et_start_time).performClick();
        // The first pick sets the start of the range, 07:00, and the second its end, 09:30;
        // pickTime reads whichever dialog is latest each time.
        pickTime("07", "00");
        pickTime("09", "30");
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click a frame
        dates.findViewById(R.id.btn_submit).performClick();
        // Submit must set RESULT_OK before that result is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        result(track, dates);
        AMap map = map(track, R.id.map);
        until(() -> !map.getOverlays(Polyline.class).isEmpty(), 100);
        // The first polyline holds the seven points the backend returns for the chosen range.
        assertEquals(7, map.getOverlays(Polyline.class).get(0).getPoints().size());
    }

    private static void pickTime(String hour, String minute) {
        // Fills the latest dialog's hour and minute fields as text, then presses its next-step
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.picker_hour)).setText(hour);
        ((EditText) dialog.findViewById(R.id.picker_minute)).setText(minute);
        dialog.findViewById(R.id.tv_nest_step).performClick();
    }

    @Test
    public void trackRecordingSwitchesOnAndOff() throws Exception {
        Config.vin = Vehicles.DEMO_VIN;
        TrackSettingActivity setting = Robolectric.buildActivity(TrackSettingActivity.class).setup().get();
        SwitchCompat toggle = setting.findViewById(R.id.sw_setting);
        // setPressed marks the click as coming from the user, as a real tap would.
        toggle.setPressed(true);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // shows the set's loading dialog, so the wait below is for its reply
        // The loading dialog closing means the reply to the set request has arrived.
        until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 100);
        // A real sleep and another idle let any work queued after that reply finish before a new
        // screen reads the state.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A second screen reads the setting from the backend, so a checked switch shows the change
        // was stored and not only shown.
        TrackSettingActivity again = Robolectric.buildActivity(TrackSettingActivity.class).setup().get();
        SwitchCompat shown = again.findViewById(R.id.sw_setting);
        until(shown::isChecked, 100);
        // A query answering "off" turns a switch that shows "on" off.
        again.onTrackSwitch("query", 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The query's 0 turned the switch off.
        assertFalse(shown.isChecked());
    }

    @Test
    public void typedTextGivesTipsAndPickingOneMovesTheMap() throws Exception {
        MapChargingActivity screen = Robolectric.buildActivity(MapChargingActivity.class).setup().get();
        ((SearchView) screen.findViewById(R.id.input_query)).setQuery("合肥南", false);
        ListView tips = screen.findViewById(R.id.tips_list);
        // Waits for the backend's search answer to fill exactly one tip.
        until(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1, 100);
        tips.performItemClick(null, 0, 0);
        AMap map = map(screen, R.id.map);
        // Picking the tip moves the camera to its point, latitude 31.7990.
        assertEquals(31.7990, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("合肥南站", ((TextView) screen.findViewById(R.id.tv_location_address)).getText().toString());
    }

    @Test
    public void aTipWithoutAPointIsPickedAndNotKept() throws Exception {
        // A category tip, as the search service gives for "加油站", has no point.
        Tip category = new Tip();
        // Name and district only, and an empty address.
        category.setName("加油站");
        category.setDistrict("安徽省合肥市");
        category.setAddress("");
        MapCarLocationActivity location = Robolectric.buildActivity(MapCarLocationActivity.class).setup().get();
        // Feeds the tip straight into the screen's tips callback with the success code, as the
        // search service would.
        location.onGetInputtips(new ArrayList<>(Collections.singletonList(category)), AMapException.CODE_AMAP_SUCCESS);
        ((ListView) location.findViewById(R.id.listView_input)).performItemClick(null, 0, 0);
        // The same pointless tip is then given to the charging map.
        MapChargingActivity charging = Robolectric.buildActivity(MapChargingActivity.class).setup().get();
        charging.onGetInputtips(new ArrayList<>(Collections.singletonList(category)), AMapException.CODE_AMAP_SUCCESS);
        ((ListView) charging.findViewById(R.id.tips_list)).performItemClick(null, 0, 0);
        // The charging map still shows the tip's name although it has no point.
        assertEquals("加油站", ((TextView) charging.findViewById(R.id.tv_location_address)).getText().toString());
        // Neither pick was stored in the search history.
        assertTrue(SPUtil.<HistoryTip>getList("MAP_SEARCH_HISTORY_ADDRESS").isEmpty());
    }
}
