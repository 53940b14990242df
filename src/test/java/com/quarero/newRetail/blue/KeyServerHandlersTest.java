/*
 * Calls the app's handler implementations directly, taking them from inside the SDK's service and
 * KPPManager. Each call gets a hand-written SDK callback that appends to heard, against a Backend
 * mounted at /dk/. Setup registers the owner's car and stores the owner's number before any
 * handler runs. Offline cases come from clearing the shadowed active network: the handlers then
 * fail at once on the test thread, so those checks read heard without waiting. Online answers
 * arrive on other threads, and waitFor polls the size of heard.
 */
package com.quarero.newRetail.blue;

import static com.quarero.newRetail.blue.SharingTest.OWNER;
import static com.quarero.newRetail.blue.SharingTest.VIN;
import static com.quarero.newRetail.blue.SharingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.GetCalibrationDataCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.backend.DigitalKey;
import com.quarero.newRetail.blue.interfaces.BlueCallBackListener;
import com.quarero.newRetail.blue.interfaces.BlueSdkListener;
import com.quarero.newRetail.utils.SPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.kpp.core.digitalkey.remote.ForwardInstructionWrapper;

/** The handlers the SDK calls for the key server: instructions (E5, E6), enrolment and calibration offline; the query sent. */
@RunWith(RobolectricTestRunner.class)
public class KeyServerHandlersTest {
    private Backend backend;
    private DigitalKey keys;
    /**
     * Shared log in arrival order; the checks compare exact lists, so order matters. It is not
     * synchronized; online cases wait on its size.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = new Backend();
        keys = DigitalKey.of(backend);
        Api.API_BLUE_HEAD_URL = backend.url() + "/dk/";
        SPUtil.putString("APP_MOBILE", OWNER);
        // The car is registered for the same number stored as APP_MOBILE above.
        keys.addCar(OWNER, VIN, "皖A12345", "S1");
    }

    @After
    public void stop() {
        backend.close();
    }

    @Test
    public void pendingInstructionsComeFromTheServerAndResultsGoBackAndOfflineFailsAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KPPService service = SharingTest.startSdk();
        // The server queues two pending instructions for this vin.
        keys.pending.put(VIN, new ArrayList<>(Arrays.asList("cmd-1", "cmd-2")));
        // The listener is registered before the handler is used; on a fetch it is told after the
        // SDK callback, giving the order checked below.
        BlueControlHelpUtils.getInstance().setForwardInstructionImplSdk(VIN, new BlueSdkListener() {
            @Override
            public void onSuccess() {
                heard.add("listener ok");
            }

            @Override
            public void onFailure(KPPException e) {
                heard.add("listener " + e.getCode());
            }
        }, "test", app);
        // The app's handler is taken out of the wrapper the SDK's timer holds, so it is called
        // without the SDK's scheduling.
        PreInstructionInterface handler = ((ForwardInstructionWrapper) service.timer.preInstruction).impl;
        PreInstructionCallback sdk = new PreInstructionCallback() {
            @Override
            public void onGetPreInstructionListSuccess(HashMap<String, ArrayList<String>> instructions) {
                heard.add("list " + instructions);
            }

            @Override
            public void onGetPreInstructionListFailure(KPPException e) {
                heard.add("failed " + e.getDescription());
            }

            @Override
            public void onUploadInstructionListSuccess(String vin) {
                heard.add("uploaded " + vin);
            }

            @Override
            public void onUploadInstructionListFailure(KPPException e) {
                heard.add("upload failed " + e.getDescription());
            }
        };

        // Called with a null vin, the fetch still returns the pending list keyed by VIN, printed
        // as {VIN=[cmd-1, cmd-2]}.
        handler.getInstructionList(null, sdk);
        waitFor(() -> heard.size() == 2);
        assertEquals(Arrays.asList("list {" + VIN + "=[cmd-1, cmd-2]}", "listener ok"), heard);
        // The uploaded results reach the server unchanged and in order.
        handler.uploadInstructionResponseList(VIN, Arrays.asList("result-1", "result-2"), sdk);
        waitFor(() -> heard.size() == 3);
        assertEquals("uploaded " + VIN, heard.get(2));
        assertEquals(Arrays.asList("result-1", "result-2"), keys.results);

        // No active network makes the handlers fail before any request, so entries 3 and 4 are
        // already there when the next lines read them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        handler.getInstructionList(VIN, sdk);
        assertEquals("failed 网络连接失败，请稍候再试", heard.get(3));
        handler.uploadInstructionResponseList(VIN, Arrays.asList("result-3"), sdk);
        assertEquals("upload failed 网络连接失败，请稍候再试", heard.get(4));
    }

    @Test
    public void offlineTheEnrolAndVehicleListRequestsFailAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        KPPService service = SharingTest.startSdk();
        // The enrol and calibration implementations are registered first; the calls below reach
        // them through the SDK.
        BlueControlHelpUtils.getInstance().setDKDEnrollImplSdk("test", app);
        BlueControlHelpUtils.getInstance().setDownloadCalibrationDataImpl(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Only the enrol callbacks record anything; the root-CA ones are not expected in this
        // path.
        KPPManager.getDkdEnrollImpl(KPPManager.getInstance()).onDKDEnroll("csr", new RootCACallback() {
            @Override
            public void onGetRootCASuccess(String[] certs) {
            }

            @Override
            public void onGetRootCAFailure(KPPException e) {
            }

            @Override
            public void onEnrollSuccess(String cert) {
                heard.add("enrolled");
            }

            @Override
            public void onEnrollFailure(KPPException e) {
                heard.add("enrol failed " + e.getDescription());
            }
        });
        // The handler is reached through the service's calibration downloader. S1 is the series
        // the car was registered with.
        service.connector.calibrationDownloader.callback.downloadVehicleList(new GetCalibrationDataCallback() {
            @Override
            public void onGetVehicleListSuccess(List<Map<String, String>> vehicles) {
                heard.add("vehicles " + vehicles);
            }

            @Override
            public void onGetVehicleListFailure(KPPException e) {
                heard.add("vehicles failed " + e.getDescription());
            }

            @Override
            public void onGetCalibrationDataSuccess(List<Map<String, String>> data) {
            }

            @Override
            public void onGetCalibrationDataFailure(KPPException e) {
            }
        }, "S1");
        // Both failures arrive on the test thread, in call order.
        assertEquals(Arrays.asList("enrol failed 网络连接失败，请稍候再试", "vehicles failed 网络连接失败，请稍候再试"), heard);
    }

    @Test
    public void anEscapedAmpersandEqualsOrPlusInAQueryValueReachesTheServerAsSent() throws Exception {
        List<String> queries = new ArrayList<>();
        // The route records the raw query string and answers with a SUCCEED status.
        backend.route("/dk/public/echo", r -> {
            queries.add(r.query);
            return new JSONObject().put("status", "SUCCEED");
        });
        // Query value with percent-escaped ampersand, equals and plus; if any escape were decoded
        // on the way, the recorded query would differ from this string.
        BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "public/echo?note=a%26b%3Dc%2Bd", new BlueCallBackListener() {
            @Override
            public void onFailure(String error) {
                heard.add("failed " + error);
            }

            @Override
            public void onSuccess(String response) {
                heard.add("ok");
            }
        }, "test");
        // Exactly one callback is expected, either success or failure.
        waitFor(() -> heard.size() == 1);
        assertEquals(Arrays.asList("ok"), heard);
        assertEquals(Arrays.asList("note=a%26b%3Dc%2Bd"), queries);
    }
}
