/*
 * A tag chip for one Map item, labelled with the string form of the map's "name" entry.
 */
package com.brivodex.shipin.uilibrary.flexbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.brivodex.shipin.uilibrary.flexbox.widget.BaseTagView;

import java.util.Map;

public class MapTagView extends BaseTagView<Map> {

    public MapTagView(Context context) {
        this(context, null);
    }

    public MapTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MapTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItem(Map item) {
        // The superclass setItem runs first, then the label is taken from the same map, so the
        // label matches the item that was passed in.
        super.setItem(item);
        textView.setText(item.get("name").toString());
    }
}
