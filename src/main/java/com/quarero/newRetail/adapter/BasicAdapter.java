/*
 * Base adapter for ListView and GridView over a list the caller supplies. When no recycled view is
 * given, getView inflates the row layout and wraps it in a BasicViewHolder, which stores itself as
 * the view's tag; when a view is reused, the holder is read back from that tag. Subclasses fill
 * each row in bindViewById and look up child views through the holder, so each id is searched in
 * the row only once.
 */
package com.quarero.newRetail.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView,GridView的Adapter可以使用此类。此类中有一个自定义的ViewHolder。
 *
 * @param <T>
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
    private List<T> mDatas = new ArrayList<T>();
    
    private int layouId;

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it appear
     * after notifyDataSetChanged; a null list makes getCount throw.
     */
    public BasicAdapter(List<T> datas, int id) {
        mDatas = datas;
        this.layouId = id;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasicViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), layouId, null);
            holder = new BasicViewHolder(convertView);
        } else {
            holder = (BasicViewHolder) convertView.getTag();
        }
        T item = getItem(position);
        bindViewById(item, holder);
        return convertView;
    }

    /**
     * 缓存条目中子View的ViewHolder，创建时将自身设为itemView的tag
     */
    public static class BasicViewHolder {
        private SparseArray<View> sparseArray = new SparseArray<View>();

        private View itemView;

        public BasicViewHolder(View itemView) {
            super();
            this.itemView = itemView;
            this.itemView.setTag(this);

        }

        public View findViewByItemId(int id) {
            if (sparseArray.get(id) == null) {
                sparseArray.put(id, itemView.findViewById(id));
            }

            return sparseArray.get(id);

        }

    }

    /**
     * 此方法主要实现getView方法中findViewById; 给view设置相应的的数据
     *
     * @param t
     * @param holder
     */
    protected abstract void bindViewById(T t, BasicViewHolder holder);
}
