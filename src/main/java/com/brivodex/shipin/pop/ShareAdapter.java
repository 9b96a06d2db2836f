/*
 * Builds each grid cell in code as a vertical layout with a 48 dp icon above its name, and reuses
 * a layout the grid hands back. The names array sets the item count; icons are optional and
 * matched by position.
 */
package com.brivodex.shipin.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Grid items of the share popup: an icon with its name underneath.
 */
public class ShareAdapter extends BaseAdapter {
    private Context context;
    private String[] names;
    private int[] icons;

    public ShareAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // Null names give zero items, so getItem and getView are never asked for a position.
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is one this method built earlier, so it is a LinearLayout with
        // the icon first and the text second.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels: at density 3, the padding is 24 px and the icon 144 px
            // square.
            int pad = (int) (8 * density);
            int size = (int) (48 * density);
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            // The text sits half the padding below the icon.
            textView.setPadding(0, pad / 2, 0, 0);
            layout.addView(textView);
        }
        ImageView imageView = (ImageView) layout.getChildAt(0);
        // icons may be null or shorter than names; positions without an icon skip the image call.
        if (icons != null && position < icons.length) {
            imageView.setImageResource(icons[position]);
        }
        ((TextView) layout.getChildAt(1)).setText(names[position]);
        return layout;
    }
}
