/*
 * RecyclerView adapter base whose rows come either from a layout resource or from a View class
 * created through its no-argument constructor. Each row gets a BasicRecyclerViewHolder that caches
 * child views by id. onBindViewHolder takes the item at the position from the caller's list and
 * passes it, with the holder, to the subclass's bindViewById.
 */
package com.quarero.newRetail.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类包含自定义ViewHodler
 */
public abstract class BasicRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    private List<T> mDatas = new ArrayList<T>();
    
    private int layoutId;
    
    /**
     * Set only by the class-based constructor; with that constructor layoutId stays 0, which
     * onCreateViewHolder reads as the signal to instantiate this class.
     */
    private Class<? extends View> clazz;

    public BasicRecyclerViewAdapter(List<T> mDatas, int layoutId) {
        super();
        this.mDatas = mDatas;
        this.layoutId = layoutId;
    }

    public BasicRecyclerViewAdapter(List<T> mDatas, Class<? extends View> clz) {
        super();
        this.mDatas = mDatas;
        this.clazz = clz;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // A layout id of 0 selects the class. If creating the view throws, that failure is thrown
        // with its cause.
        if (layoutId == 0) {
            try {
                // Class.newInstance calls the view class's no-argument constructor, so the class
                // must declare one that is accessible.
                view = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
        } else {
            // Passing the parent with attachToRoot false gives the root view layout params from
            // the parent, while RecyclerView adds the view to the parent itself.
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
        return new BasicRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T t = mDatas.get(position);
        bindViewById((BasicRecyclerViewHolder) holder, t);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public abstract void bindViewById(BasicRecyclerViewHolder holder, T t);

    /**
     * 缓存条目中子View的ViewHolder
     */
    public static class BasicRecyclerViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> sparseArray = new SparseArray<View>();

        public BasicRecyclerViewHolder(View view) {
            super(view);
        }

        public View findViewByItemId(int id) {
            // Only a null entry triggers a lookup, so an id that is not found in the row is
            // searched again on every call instead of being cached.
            if (sparseArray.get(id) == null) {
                sparseArray.put(id, itemView.findViewById(id));
            }
            return sparseArray.get(id);
        }
    }
}
