/*
 * Feeds AMap input tips to a two-line list, with the name on the first line and the district and
 * address on the second. It keeps the caller's list itself, not a copy. The caller changes that
 * list and then calls notifyDataSetChanged to refresh the rows.
 */
package com.quarero.newRetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

import java.util.List;

/** The search tips: name over district and address. Shows the caller's list as it changes. */
public class InputTipsAdapter extends BaseAdapter {
    private final Context context;
    private final List<Tip> tips;

    public InputTipsAdapter(Context context, List<Tip> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Tip getItem(int position) {
        return tips.get(position);
    }

    /**
     * The id is the position, so ids shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a row handed back by the list and inflates a new one only when none is given.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Tip tip = tips.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(tip.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(tip.getDistrict() + " " + tip.getAddress());
        return view;
    }
}
