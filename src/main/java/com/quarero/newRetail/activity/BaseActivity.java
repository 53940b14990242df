/*
 * Shared base for the app's screens. onCreate registers the activity with AppManager, inflates the
 * layout the subclass returns from getLayout, binds the optional title-bar views, wires the back
 * view to finish, and then sets up ImmersionBar. Progress dialogs are shown and hidden by posting
 * messages to a ProgressDialogHandler rather than by touching a dialog directly. Helper methods
 * open the login, phone-binding, guide, home and advertising screens. queryAds asks the server for
 * startup ads and opens either the ad screen or the home screen. Each onStop starts a background
 * check that shows a warning toast if the app seems to have left the foreground while this screen
 * was current.
 */
package com.quarero.newRetail.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.quarero.app.common.listener.ILoading;
import com.quarero.app.common.listener.ProgressCancelListener;
import com.quarero.app.common.ui.dialog.ClickCallback;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.utils.AntiHijackingUtil;
import com.quarero.app.common.utils.AppManager;
import com.quarero.app.common.utils.LogUtils;
import com.quarero.app.common.utils.ProgressDialogHandler;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.AdsBean;
import com.quarero.newRetail.model.AdsResponseBean;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Subclasses must supply getLayout. Their layouts may or may not contain tv_title, rl_back,
 * tv_back and tv_right; a missing id leaves the matching field null, which is why setTitleName
 * checks before using tv_title.
 */
public abstract class BaseActivity extends FragmentActivity implements ProgressCancelListener, ILoading {
    public static final String TAG = "BaseActivity";

    /**
     * 当前context
     */
    private Activity mContext;
    /**
     * 标题
     */
    protected TextView tv_title;
    /**
     * 返回键
     */
    protected View rl_back;
    /**
     * 返回键的文字
     */
    protected TextView mTv_back;
    /**
     * 右键
     */
    protected TextView mTv_right;
    /**
     * 进度框
     */
    protected ProgressDialogHandler mProgressDialogHandler;
    /**
     * Created in initImmersionBar and destroyed in onDestroy; subclasses that override
     * initImmersionBar call super first so this field is set before they chain more settings onto
     * it.
     */
    protected ImmersionBar mImmersionBar;

    /**
     * Holds the last ReLoginDialog built by navtoLogin so onDestroy can destroy it; it stays null
     * until navtoLogin runs, and each call replaces it.
     */
    private ReLoginDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here puts this activity on AppManager's stack, which navtoLogin and the
        // background security check read back through currentActivity.
        AppManager.getInstance().addActivity(this);
        // The layout must be set before the findViewById calls below, or every lookup would return
        // null.
        setContentView(getLayout());
        mContext = this;
        // The handler is built once here, so the show and dismiss methods do nothing if they are
        // somehow called before onCreate.
        mProgressDialogHandler = new ProgressDialogHandler(this, this, false);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_back = findViewById(R.id.rl_back);
        mTv_back = (TextView) findViewById(R.id.tv_back);
        mTv_right = (TextView) findViewById(R.id.tv_right);
        if (rl_back != null) {
            rl_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Runs after setContentView so overrides can look up title-bar views by id when
        // configuring the status bar.
        initImmersionBar();
        LogUtils.e("当前Activity：" + this.getClass().getSimpleName());
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).init();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate so AppManager stops tracking this screen; the dialog
        // and status-bar helper are released before the framework teardown in super.onDestroy.
        AppManager.getInstance().finishActivity(this);
        if (dialog != null) {
            dialog.destroy();
        }
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        super.onDestroy();
    }

    public abstract int getLayout();

    @Override
    public void showProgressDialog(int key, String msg) {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.setShowMessage(key, msg);
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    @Override
    public void showProgressDialog(String msg) {
        // Plain text requests always use key 0.
        showProgressDialog(0, msg);
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(getString(R.string.data_loading));
    }

    @Override
    public void showProgressDialogNoCharacter() {
        // Empty text hides the dialog's message line.
        showProgressDialog("");
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
        }
    }

    @Override
    public void onCancelProgress() {

    }

    protected void setTitleName(String name) {
        if (tv_title != null)
            tv_title.setText(name);
    }

    /**
     * The dialog is attached to whichever activity AppManager reports as current, falling back to
     * this one when it reports none. Confirming it only starts LoginActivity and finishes nothing.
     */
    public void navtoLogin() {
        Activity activity = AppManager.getInstance().currentActivity();
        if (activity == null) {
            activity = mContext;
        }

        dialog = new ReLoginDialog(activity);
        dialog.show(new ClickCallback() {
            @Override
            public void clickPositiveBtn() {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });

    }

    /**
     * 去登录
     */
    public void nav2Login() {
        // Unlike navtoLogin, this opens login directly with no dialog and closes the calling
        // screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    /**
     * 微信登录-绑定手机号
     */
    public void Login2BindPhone(String openId, String type) {
        // BindPhoneActivity reads these two extra keys back in its onCreate, so the names must
        // match on both sides.
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("WECHAT_OPENID", openId);
        intent.putExtra("LOGIN_TYPE", type);
        startActivity(intent);
    }

    /**
     * 引导页
     */
    public void nav2Gui() {
        GuideActivity.actionStart(this);
    }

    /**
     * 去首页
     */
    public void nav2Home() {
        MainActivity.actionStart(this);
    }


    /**
     * 开机广告查询
     */
    public void queryAds() {
        // turnOnList is filled inside the callback. A failed request, an empty reply, the offline
        // code, an unparsable body, an empty list or a list with no matching ad all start
        // MainActivity. Only a matching ad starts TurnOnAdsActivity instead, and a reply with any
        // other code field starts no screen.
        List<AdsBean> turnOnList = new ArrayList<>();
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/dk-dm-svr/advertisement/getList";
        Map<String, Object> map = new HashMap<>();
        map.put("userId", Config.getNo());
        // The same locationType value is used again below to filter the returned ads, so the two
        // must stay equal.
        map.put("locationType", 80831001);
        String json = new Gson().toJson(map);
        HashMap<String, String> header = new HashMap<>();
        // The session token goes in a header, and the user number goes in the JSON body.
        header.put(Config.HTTP_SHOW_HEAD_KEY_TOKEN, Config.getToken());
        OkhttpMananger.getInstance().postJson(url, json, header, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String res) {
                MainActivity.actionStart(BaseActivity.this);
                return;
            }

            @Override
            public void onSuccess(String res) {
                Log.e("1111111111", res);
                if (res != null && !TextUtils.isEmpty(res)) {
                    try {
                        JSONObject object = new JSONObject(res);
                        // A body carrying a code field is treated as a status reply; only a body
                        // without one is parsed as an ad list.
                        if (object.has("code")) {
                            int code = object.getInt("code");
                            if (code == Config.HTTP_OFF_LINE_CODE) {
                                MainActivity.actionStart(BaseActivity.this);
                            }
                        } else {
                            AdsResponseBean adsResponseBean = JsonUtils.fromJson(res, AdsResponseBean.class);
                            // If getData() returns null, the exception is caught below and the
                            // user goes to the home screen.
                            if (adsResponseBean.getData().size() > 0) {
                                for (int i = 0; i < adsResponseBean.getData().size(); i++) {
                                    if (adsResponseBean.getData().get(i).getLocationType() == 80831001) {
                                        turnOnList.add(adsResponseBean.getData().get(i));
                                        Log.e("查询广告", turnOnList.toString());
                                    }
                                }
                                // Example: if the reply lists three ads and the second and third
                                // match the location type, turnOnList holds two ads and only the
                                // second ad of the reply is shown.
                                if (turnOnList.size() > 0)
                                    TurnOnAdsActivity.actionStart(BaseActivity.this, turnOnList.get(0));
                                else
                                    MainActivity.actionStart(BaseActivity.this);
                            } else
                                MainActivity.actionStart(BaseActivity.this);
                        }
                    } catch (Exception e) {
                        // Any JSON or mapping error falls back to the home screen, so startup
                        // never stalls on a bad reply.
                        MainActivity.actionStart(BaseActivity.this);
                    }
                } else
                    MainActivity.actionStart(BaseActivity.this);

            }
        });
    }

    /**
     * 轮播广告
     */
    public void nav2Advertising() {
        AdvertisingActivity.actionStart(this);
        finish();
    }

    protected void setTitleName(@StringRes int resId) {
        if (tv_title != null)
            tv_title.setText(resId);
    }

    public void showToast(final String str) {
        // Posted to the UI thread so network callbacks can call it; the progress dialog is
        // dismissed first so a result toast never appears over a spinner that is still running.
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtils.showShort(str);
            }
        });
    }

    public void showToast(@StringRes final int resId) {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtils.showShort(getString(resId));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private class SecureReceiver extends BroadcastReceiver {
        private final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason == null) {
                    return;
                }
                Activity curActivity = AppManager.getInstance().currentActivity();
                if (context instanceof Activity) {
                    if (curActivity == context) {
                        // Home key pressed
                        // 离开与挂起
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            Timber.tag("安全检查").w("卡嘉 按了HOME键");
                        }

                        if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            Timber.tag("安全检查").w("卡嘉 按了HOME键");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A new task runs on every stop, so the foreground checks stay off the main thread; its
        // warning, if any, is toasted in onPostExecute.
        new SecureAsyncTask().execute("");
    }

    /**
     * 登录protection 安全检查
     */
    private class SecureAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The checks run only when this screen is still AppManager's current activity;
            // otherwise the task logs a normal background state and returns null.
            Activity activity = AppManager.getInstance().currentActivity();
            if (activity == mContext) {
                boolean isHome = AntiHijackingUtil.isHome(getApplicationContext());
                boolean isReflectScreen = AntiHijackingUtil.isReflectScreen(getApplicationContext());
                boolean isScreenOn = AntiHijackingUtil.isScreenOn(getApplicationContext());
                // First rule: the launcher is in front, the screen is not being mirrored, and the
                // display is on.
                if (isHome && !isReflectScreen && isScreenOn) {
                    Timber.tag("安全检查").w("卡嘉已处于后台，请注意安全！" + mContext);
                    return "卡嘉已处于后台，请注意使用安全！";
                }

                // Second rule: checkActivity reports false under the same mirroring and screen-on
                // conditions.
                if (!AntiHijackingUtil.checkActivity(getApplicationContext())
                        && !isReflectScreen && isScreenOn) {
                    Timber.tag("安全检查").w("卡嘉已处于后台，请注意安全！");
                    return "卡嘉已处于后台，请注意使用安全！";
                }
            }

            Timber.tag("安全检查").w("卡嘉登录页面已处于后台-正常" + mContext);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result from doInBackground means no warning, so no toast is shown.
            if (!TextUtils.isEmpty(s)) {
                ToastUtils.showShort(s);
            }
        }
    }
}
