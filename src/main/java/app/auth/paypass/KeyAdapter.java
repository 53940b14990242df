/*
 * Feeds PayPassView's listNumber into a grid of key cells, one per list entry, inflated from
 * view_pwd_gridview_item and recycled through a ViewHolder stored as the view's tag. Two positions
 * are special: 9 is a blank gray cell and 11 is the delete key, which also gets touch feedback.
 * Every cell gets a KeyClickListener bound to its position, and that listener does the actual
 * entry handling.
 */
package app.auth.paypass;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetix.uauth.R;
import com.fennetix.uauth.view.PayPassView;

public class KeyAdapter extends BaseAdapter {
    public final PayPassView view;

    public KeyAdapter(PayPassView view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return view.listNumber.size();
    }

    @Override
    public Object getItem(int position) {
        return view.listNumber.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayPassView.ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(view.mContext, R.layout.view_pwd_gridview_item, null);
            holder = new PayPassView.ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.btNumber);
            convertView.setTag(holder);
        } else {
            holder = (PayPassView.ViewHolder) convertView.getTag();
        }
        // Text, the layout's white background and no touch listener are set for every position
        // first, so a recycled view keeps nothing of an earlier position; 9 and 11 then change them.
        holder.textView.setText("" + view.listNumber.get(position));
        holder.textView.setBackgroundColor(0xFFFFFFFF);
        holder.textView.setOnTouchListener(null);
        // Position 9 has no key, so its label is wiped and it takes the graye3 colour; its click
        // listener ignores it.
        if (position == 9) {
            holder.textView.setText("");
            holder.textView.setBackgroundColor(view.mContext.getResources().getColor(R.color.graye3));
        }
        if (position == 11) {
            holder.textView.setText("");
            // At index 11 the list entry is a drawable resource id rather than a digit, so it
            // becomes the background and the label stays empty.
            holder.textView.setBackgroundResource(view.listNumber.get(position));
        }
        if (position == 11) {
            holder.textView.setOnTouchListener(new DeleteTouchListener(this, position, holder));
        }
        // A new listener replaces any earlier one on a recycled view, so a tap always reports the
        // position of the latest bind.
        holder.textView.setOnClickListener(new KeyClickListener(this, position));
        return convertView;
    }

}
