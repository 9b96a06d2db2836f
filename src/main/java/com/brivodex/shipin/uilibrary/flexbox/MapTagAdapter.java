/*
 * Turns a list of Map items into MapTagView chips for the flexbox tag layout, using the string
 * form of each map's "name" entry to compare items and to test whether one is empty. addTag builds
 * each chip with fixed padding and text size. It copies the adapter's default and selected
 * drawables and text colours onto the chip before setItem, and setItem labels the chip with the
 * same "name" value.
 */
package com.brivodex.shipin.uilibrary.flexbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.brivodex.shipin.uilibrary.flexbox.adapter.TagAdapter;

import java.util.List;
import java.util.Map;

public class MapTagAdapter extends TagAdapter<MapTagView, Map> {

    MapTagAdapter(Context context, List<Map> itemList) {
        this(context, itemList, null);
    }

    public MapTagAdapter(Context context, List<Map> itemList, List<Map> selectedItemList) {
        super(context, itemList, selectedItemList);
    }

    @Override
    protected boolean checkIsItemSame(MapTagView mapTagView, Map map) {
        // Two maps count as the same tag when their "name" strings match, whatever other keys they
        // hold; for example {name=A, id=1} and {name=A, id=2} are the same here.
        return TextUtils.equals(mapTagView.getItem().get("name").toString(), map.get("name").toString());
    }

    @Override
    protected boolean checkIsItemNull(Map map) {
        if (map == null)
            return true;
        // A non-null map counts as empty when its "name" string is empty.
        return TextUtils.isEmpty(map.get("name").toString());
    }

    @Override
    protected MapTagView addTag(Map map) {
        MapTagView tagView = new MapTagView(getContext());
        // Padding is 20 raw pixels on each side, while the text size below is given in dp.
        tagView.setPadding(20, 20, 20, 20);
        TextView textView = tagView.getTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);

        tagView.setItemDefaultDrawable(itemDefaultDrawable);
        tagView.setItemSelectDrawable(itemSelectDrawable);
        tagView.setItemDefaultTextColor(itemDefaultTextColor);
        tagView.setItemSelectTextColor(itemSelectTextColor);
        tagView.setItem(map);
        return tagView;
    }
}
