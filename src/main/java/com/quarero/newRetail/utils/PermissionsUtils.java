/*
 * chekPermissions collects the permissions not yet granted. With none missing it answers
 * passPermissons at once; otherwise it attaches a RequestFragment holding the callback and lets
 * the fragment ask. The fragment receives the system's answer, removes itself and reports the
 * outcome.
 */
package com.quarero.newRetail.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones. The answer comes back through a
 * headless fragment, so the screen needs no onRequestPermissionsResult of its own.
 */
public class PermissionsUtils {
    private static final String TAG = "PermissionsUtils";
    private static final int REQUEST_CODE = 100;
    private static final PermissionsUtils INSTANCE = new PermissionsUtils();

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    public static PermissionsUtils getInstance() {
        return INSTANCE;
    }

    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.passPermissons();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.result = result;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        // Only the missing permissions are asked for, and the request code is not checked in the
        // answer.
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        IPermissionsResult result;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // commitAllowingStateLoss avoids an exception if the activity has already saved its
            // state when the answer arrives.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    // One denied permission is enough to report forbitPermissons; if all are
                    // granted, passPermissons is reported.
                    result.forbitPermissons();
                    return;
                }
            }
            result.passPermissons();
        }
    }
}
