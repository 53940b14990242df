/*
 * Runs a multi-step verification form whose steps are four fragments swapped inside
 * R.id.framelayout, all sharing one ConfirmInfo record that getConfirmInfo returns. onCreate loads
 * that record from the cache under the stored UUID plus ".confirm", or makes a new one, and then
 * attaches only the first step. switchFragment later adds or shows the other steps and moves the
 * header highlight. Tapping the right-hand title button saves each attached step into the record
 * on a worker thread. When the record has any non-null field, it is then written back under the
 * same cache key.
 */
package com.quarero.newRetail.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.quarero.newRetail.R;
import com.quarero.newRetail.fragment.BaseFragment;
import com.quarero.newRetail.fragment.ConfirmBaseFragment;
import com.quarero.newRetail.fragment.ConfirmCarIDFragment;
import com.quarero.newRetail.fragment.ConfirmFragment;
import com.quarero.newRetail.fragment.ConfirmIDFragment;
import com.quarero.newRetail.mananger.CacheMananger;
import com.quarero.newRetail.model.ConfirmInfo;
import com.quarero.newRetail.utils.FileUtil;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.view.ConfirmHeadView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Step order is fixed here, and switchFragment uses the position as an index. Only 0 to 3 are
     * valid; any other position throws IndexOutOfBoundsException.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();
    /**
     * The step now on screen; switchFragment hides it before it makes another step current.
     */
    private BaseFragment currentFragment;
    private ConfirmHeadView mHead_view;
    /**
     * Not null once initData has run, because an empty or failed load falls back to a new record.
     */
    private ConfirmInfo     mConfirmInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("认证填写");
        mTv_right.setText("保存");
        mTv_right.setVisibility(View.VISIBLE);
        mTv_right.setOnClickListener(this);
        mHead_view = (ConfirmHeadView) findViewById(R.id.head_view);
        // initData runs first so the shared record already exists when the first step fragment is
        // attached.
        initData();
        initFragment();
    }

    private void initData() {
        String loadJsonData = CacheMananger.getData(SPUtil.getString("UUID", "") + ".confirm");
        if (!TextUtils.isEmpty(loadJsonData)) {
            try {
                // If parsing throws, the exception is only printed and a fresh record is made
                // below.
                mConfirmInfo = JsonUtils.fromJson(loadJsonData, ConfirmInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mConfirmInfo == null) {
            // When nothing is cached yet, or the cache does not read as a record, start with a
            // fresh record tied to the stored app user id.
            mConfirmInfo = new ConfirmInfo();
            mConfirmInfo.setUser_id(SPUtil.getString("APP_USER_ID",""));
        }
    }

    private void initFragment() {
        mFragments.add(new ConfirmBaseFragment());
        mFragments.add(new ConfirmIDFragment());
        mFragments.add(new ConfirmCarIDFragment());
        mFragments.add(new ConfirmFragment());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentFragment = mFragments.get(0);
        // Only the first step is attached here and the rest are added lazily by switchFragment.
        // That is why onClick saves only the fragments that report isAdded.
        fragmentTransaction.add(R.id.framelayout, currentFragment).commit();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_confirm;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            showProgressDialog();
            ThreadUtil.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    // This runs on a worker thread. Each step the user has opened saves its
                    // fields before the record is checked and written.
                    for (BaseFragment fragment : mFragments) {
                        if (fragment.isAdded()) {
                            fragment.save(null);
                        }
                    }
                    try {
                        // A record with every field null is not written, so an untouched form
                        // leaves any earlier cache entry as it was.
                        if (!FileUtil.isAllFieldNull(mConfirmInfo)) {
                            CacheMananger.loadData(mConfirmInfo, SPUtil.getString("UUID", "") + ".confirm");
                            // Keeps the progress dialog up for at least 400 ms after the write,
                            // before the success toast appears.
                            SystemClock.sleep(400);
                            dismissProgressDialog();
                            showToast("保存成功");
                        } else {
                            dismissProgressDialog();
                            showToast("请先填写信息后再保存");
                        }
                    } catch (Exception e) {
                        showToast("保存本地失败,请重试!");
                        dismissProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Overridden with an empty body, so a call to it shows nothing on this screen.
     */
    @Override
    public void showProgressDialogNoCharacter() {
    }

    public ConfirmInfo getConfirmInfo() {
        return mConfirmInfo;
    }

    /**
     * Expects a position from 0 to 3. For example, going from step 0 to step 2 for the first time
     * adds fragment 2 and hides fragment 0 in one transaction. Going back to step 0 later shows it
     * again instead of adding it twice.
     */
    public void switchFragment(int position) {
        mHead_view.switchItem(position);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //判断此Fragment是否已经添加
        if (mFragments.get(position).isAdded()) {
            fragmentTransaction.show(mFragments.get(position)).hide(currentFragment);
        } else { //隐藏当前的fragment，add下一个到Activity中
            fragmentTransaction.add(R.id.framelayout, mFragments.get(position)).hide(currentFragment);
        }
        currentFragment = mFragments.get(position);
        fragmentTransaction.commit();
    }
}
