// Stand-in for the Android-wheel library's AbstractWheelTextAdapter (not served by any registry),
// written from ReservationOrderFragment's and AddressAddActivity's use: makes one row view per
// item (the item layout, or a plain TextView for NO_RESOURCE) and puts the item's text in it.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    public static final int NO_RESOURCE = 0;

    protected Context context;
    private int itemResource;
    private int itemTextResource;
    private int emptyItemResource;
    private int textSize;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setEmptyItemResource(int emptyItemResource) {
        this.emptyItemResource = emptyItemResource;
    }

    /** Text size in sp for the rows made from now on. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : makeView(itemResource, parent);
        TextView text = textView(view);
        if (text != null) {
            text.setText(getItemText(index));
            if (textSize > 0) {
                text.setTextSize(textSize);
            }
        }
        return view;
    }

    /** A blank row, shown above the first and below the last item. */
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : makeView(emptyItemResource, parent);
        TextView text = textView(view);
        if (text != null) {
            text.setText("");
        }
        return view;
    }

    private View makeView(int resource, ViewGroup parent) {
        if (resource == NO_RESOURCE) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setPadding(0, 8, 0, 8);
            return tv;
        }
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }

    private TextView textView(View view) {
        if (itemTextResource == NO_RESOURCE) {
            return view instanceof TextView ? (TextView) view : null;
        }
        View text = view.findViewById(itemTextResource);
        return text instanceof TextView ? (TextView) text : null;
    }
}
