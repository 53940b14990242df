/*
 * Drives the screens the app opens from its pages, one test each, and checks what they return,
 * store or start: the photo viewer's result after a delete, the certification form's cache record,
 * the permission gate before face recognition, the customer-service page's loading dialog and file
 * upload, and the secure window of one-click sign-in. Customer-service tests run with
 * AppSession.HostedPage as a shadow, and servicePage serves the page from a Backend only while the
 * host finishes loading it.
 */
package com.quarero.newRetail;

import static com.quarero.newRetail.HomeJobsTest.picture;
import static com.quarero.newRetail.HomeJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quarero.newRetail.activity.ConfirmActivity;
import com.quarero.newRetail.activity.FaceIdActivity;
import com.quarero.newRetail.activity.OneClickLoginActivity;
import com.quarero.newRetail.activity.OnlineWebActivity;
import com.quarero.newRetail.activity.PreFaceIdActivity;
import com.quarero.newRetail.activity.ViewPagerActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.launcher.AppSession;
import com.quarero.newRetail.mananger.CacheMananger;
import com.quarero.newRetail.utils.SPUtil;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The screens the page opens: photos, the certification form, face recognition, customer service, one-click sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void deletingAPhotoReturnsTheRest() throws Exception {
        // The device creates the manifest's providers at start; Robolectric leaves that to its host.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quarero.newRetail.com.squareup.picasso");
        // Three pictures, with the viewer opened at index 2, the last one.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(picture("a.png").getPath(), picture("b.png").getPath(),
                picture("c.png").getPath()));
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, new Intent()
                .putStringArrayListExtra("PHOTO_VIEW", photos).putExtra("PHOTO_VIEW_ITEM", 2)).setup().get();
        TextView counter = viewer.findViewById(R.id.tv_back);
        // tv_right deletes the shown photo; the counter then reads 2/2, the second of the two
        // left.
        viewer.findViewById(R.id.tv_right).performClick();
        assertEquals("2/2", counter.getText().toString());
        viewer.finish();
        // Finishing returns result code 20 with the list minus the deleted c.png, that is its
        // first two entries.
        assertEquals(20, shadowOf(viewer).getResultCode());
        assertEquals(photos.subList(0, 2), shadowOf(viewer).getResultIntent().getStringArrayListExtra("PHOTO_VIEW"));
    }

    @Test
    public void theCertificationFormIsSavedToTheCache() throws Exception {
        // The form takes its user id from the APP_USER_ID entry.
        SPUtil.putString("APP_USER_ID", "42");
        ConfirmActivity form = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_value)).setText("张三");
        // btn_next moves on to the second fragment, index 1; idle runs that fragment transaction
        // before its view is read.
        form.findViewById(R.id.btn_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText idCard = (EditText) form.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.et_value);
        idCard.setText("340100199001011234");
        // tv_right saves the form, which writes the cache and shows the success toast.
        form.findViewById(R.id.tv_right).performClick();
        until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The form returns a result, which makes the page that opened it refresh (toNow).
        assertEquals("42", shadowOf(form).getResultIntent().getStringExtra("user_id"));
        String saved = CacheMananger.getData(".confirm");
        // The cached record holds both typed values and the user id as a quoted string.
        assertTrue(saved, saved.contains("张三") && saved.contains("340100199001011234") && saved.contains("\"42\""));
    }

    @Test
    public void aCacheThatIsNoRecordGivesAFreshForm() throws Exception {
        SPUtil.putString("APP_USER_ID", "42");
        // Stores text that is not a record under .confirm; the form must ignore it and start fresh
        // with the user id from APP_USER_ID.
        CacheMananger.loadData("not a record", ".confirm");
        ConfirmActivity form = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        assertEquals("42", form.getConfirmInfo().getUser_id());
    }

    @Test
    public void faceRecognitionStartsOnlyWithItsPermissions() {
        PreFaceIdActivity pre = Robolectric.buildActivity(PreFaceIdActivity.class,
                new Intent().putExtra("userId", "u1")).setup().get();
        // No permissions are granted yet, so the tap asks for them.
        pre.findViewById(R.id.faceIdreg).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(pre).getLastRequestedPermission();
        // Answers every requested permission as denied, one entry per permission in request order.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        pre.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("您必须通过权限进行人脸识别", ShadowToast.getTextOfLatestToast());

        // With these four permissions granted, the next tap skips the request and starts
        // FaceIdActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        pre.findViewById(R.id.faceIdreg).performClick();
        Intent face = shadowOf(pre).getNextStartedActivity();
        assertEquals(FaceIdActivity.class.getName(), face.getComponent().getClassName());
        FaceIdActivity faceId = Robolectric.buildActivity(FaceIdActivity.class, face).setup().get();
        // The userId extra passed on reaches the face screen's label.
        assertEquals("用户：u1", ((TextView) faceId.findViewById(R.id.tv_face_user)).getText().toString());
    }

    @Test
    @Config(shadows = AppSession.HostedPage.class)
    public void customerServiceLoadsItsSettingAndUploadsAPicture() throws Exception {
        // Resets the file-provider roots through HomeJobsTest before the picture path below is
        // turned into a URI.
        HomeJobsTest.freshFileProviderRoots();
        OnlineWebActivity service = servicePage("/webchat/visitor.html");
        // The loading dialog was closed once the host finished the page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        WebView web = (WebView) ((android.view.ViewGroup) service.findViewById(R.id.fl_browser)).getChildAt(0);
        // A one-element array lets the lambda keep the URIs the chooser hands back.
        Uri[][] answer = new Uri[1][];
        // Calling the page's file chooser, as a file input would, makes the screen start the image
        // picker for a result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, null);
        ShadowActivity.IntentForResult pick = shadowOf(service).getNextStartedActivityForResult();
        // Returns one picked path as MultiImageSelectorActivity would; the screen turns it into a
        // URI for the page.
        shadowOf(service).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picture("s.png").getPath()))));
        // The page gets a content URI under the app's file-provider authority, not a file path.
        assertEquals("com.quarero.newRetail.fileProvider", answer[0][0].getAuthority());
    }

    @Test
    @Config(shadows = AppSession.HostedPage.class)
    public void aCustomerServicePageThatFailsClosesTheLoading() throws Exception {
        servicePage("/webchat/missing.html");
        // A page the backend does not have still ends with the loading closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The customer-service screen on the backend's page at path, once the host has finished loading it. */
    private static OnlineWebActivity servicePage(String path) throws Exception {
        OnlineWebActivity service;
        try (Backend backend = new Backend()) {
            // SERVICE_URL is static, so it must be set before the screen is built.
            OnlineWebActivity.SERVICE_URL = backend.url() + path;
            service = Robolectric.buildActivity(OnlineWebActivity.class).setup().get();
            // The host finishes the page load; whatever the page, the loading closes.
            AppSession.finishPageLoads(service.getWindow().getDecorView());
        }
        // Runs what the finished load posted, after the backend has been closed by the try block.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void oneClickSignInKeepsItsScreenOutOfScreenshots() {
        OneClickLoginActivity login = Robolectric.buildActivity(OneClickLoginActivity.class).setup().get();
        // FLAG_SECURE on the window keeps its content out of screenshots and screen recordings.
        assertTrue((login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
