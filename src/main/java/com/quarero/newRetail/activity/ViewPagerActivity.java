/*
 * Pages through local image files whose paths arrive in the PHOTO_VIEW string list, starting at
 * the PHOTO_VIEW_ITEM index. Each page inflates a zoomable PhotoView and loads its file with
 * Picasso, and the back text shows a position/count counter. The right-hand button deletes the
 * current image's path from the list. finish returns the remaining paths with result code 20, so
 * the caller gets the shortened list however the viewer closes.
 */
package com.quarero.newRetail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.squareup.picasso.Picasso;
import com.quarero.newRetail.R;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    private ArrayList<String> mDatas;
    private TextView mTv_back;
    private int mFirst_item;
    private View mDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatas = getIntent().getStringArrayListExtra("PHOTO_VIEW");
        mFirst_item = getIntent().getIntExtra("PHOTO_VIEW_ITEM", 0);
        mPager = (ViewPager) findViewById(R.id.pager);
        mTv_back = (TextView) findViewById(R.id.tv_back);
        // The counter only appears when there is at least one path, and it starts as 1/size.
        mTv_back.setPadding(20, 0, 0, 0);
        if (mDatas != null && mDatas.size() > 0) {
            mTv_back.setVisibility(View.VISIBLE);
            mTv_back.setText("1/" + mDatas.size());
        }
        // mTv_right comes from the base class; here it becomes the delete button handled in
        // onClick.
        mTv_right.setText("删除");
        mTv_right.setOnClickListener(this);
        mTv_right.setVisibility(View.VISIBLE);
        // Page gaps are 15 dp converted to pixels by screen density; for example, density 2 gives
        // 30 px.
        mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: page index 2 of 5 shows 3/5.
                mTv_back.setText(mPager.getCurrentItem() + 1 + "/" + mDatas.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list gives an adapter with no pages.
                return mDatas == null ? 0 : mDatas.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View inflate = View.inflate(ViewPagerActivity.this, R.layout.item_photoview, null);
                PhotoView photoView = (PhotoView) inflate.findViewById(R.id.img);
                photoView.enable();
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each entry is a file path, loaded through a file Uri.
                Picasso.get().load(Uri.fromFile(new File(mDatas.get(position))))
                        .into(photoView);
                container.addView(inflate);
                return inflate;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager rebuild every page on
                // notifyDataSetChanged, so a delete shows the shorter list rather than stale
                // views.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mFirst_item);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_view_pager;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(R.id.tbar)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_right://删除
                // With a null or empty list, the delete button just closes the viewer.
                if (mDatas != null && mDatas.size() > 0) {
                    // Removes the path of the page currently shown; the counter is then recomputed
                    // against the shorter list, once the pager has moved off a removed last page.
                    mDatas.remove(mPager.getCurrentItem());
                    mAdapter.notifyDataSetChanged();
                    mTv_back.setText(mPager.getCurrentItem() + 1 + "/" + mDatas.size());
                    // Deleting the last image closes the viewer and returns an empty list.
                    if (mDatas.size() == 0) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 结束时回传剩余图片列表
     */
    @Override

    public void finish() {
        // A result is set only when a list was received, with the remaining paths under PHOTO_VIEW
        // and result code 20.
        if (mDatas != null) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("PHOTO_VIEW", mDatas);
            setResult(20, intent);
        }
        super.finish();
    }
}
