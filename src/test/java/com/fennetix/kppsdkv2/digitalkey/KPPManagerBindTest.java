package com.fennetix.kppsdkv2.digitalkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fennetix.dkfjava.api.ShadowDkfBase;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.callback.TrustedCertListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** KPPManager binds KPPService in process, the service inits, and a call goes there and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDkfBase.class, instrumentedPackages = "com.fennetix.dkfjava.api.DkfBase")
public class KPPManagerBindTest {
    @Test
    public void initSdkBindsTheServiceAndCallsReachIt() {
        Application app = RuntimeEnvironment.getApplication();
        KPPService service = Robolectric.buildService(KPPService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KPPService.class),
                service.onBind(new Intent(app, KPPService.class)));
        final String[] outcome = new String[2];

        KPPManager.getInstance().initSDK(app, new KPPSdkInitCallback() {
            @Override
            public void onKppSdkInitSuccess() {
                outcome[0] = "init";
            }

            @Override
            public void onKppSdkInitFailure(KPPException e) {
                outcome[0] = "init failed " + e.getCode();
            }

            @Override
            public void onGetRootCA(RootCACallback callback) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("init", outcome[0]);

        KPPManager.getInstance().setTrustedCertList(new String[]{"not a certificate"}, new TrustedCertListCallback() {
            @Override
            public void onSuccess() {
                outcome[1] = "installed";
            }

            @Override
            public void onFailure(KPPException e) {
                outcome[1] = String.valueOf(e.getCode());
            }
        });
        assertEquals("1002001", outcome[1]);
        assertTrue(service.taskQueue.isOpen());
    }
}
