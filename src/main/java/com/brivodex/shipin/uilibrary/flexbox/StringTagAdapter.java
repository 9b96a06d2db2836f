/*
 * Turns a list of strings into StringTagView chips, where each string serves both as the label and
 * as the value compared between tags. addTag gives each chip 20-pixel padding and centred 14 dp
 * text. It also copies the adapter's default and selected drawables and text colours before
 * setting the item.
 */
package com.brivodex.shipin.uilibrary.flexbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.brivodex.shipin.uilibrary.flexbox.adapter.TagAdapter;

import java.util.List;

public class StringTagAdapter extends TagAdapter<StringTagView, String> {

    StringTagAdapter(Context context, List<String> itemList) {
        this(context, itemList, null);
    }

    public StringTagAdapter(Context context, List<String> itemList, List<String> selectedItemList) {
        super(context, itemList, selectedItemList);
    }

    @Override
    protected boolean checkIsItemSame(StringTagView stringTagView, String item) {
        // TextUtils.equals treats two nulls as equal and otherwise compares content, so strings
        // with equal content count as the same tag.
        return TextUtils.equals(stringTagView.getItem(), item);
    }

    @Override
    protected boolean checkIsItemNull(String item) {
        // Both null and the empty string count as empty items.
        return TextUtils.isEmpty(item);
    }

    @Override
    protected StringTagView addTag(String item) {
        StringTagView tagView = new StringTagView(getContext());
        tagView.setPadding(20, 20, 20, 20);
        TextView textView = tagView.getTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);

        tagView.setItemDefaultDrawable(itemDefaultDrawable);
        tagView.setItemSelectDrawable(itemSelectDrawable);
        tagView.setItemDefaultTextColor(itemDefaultTextColor);
        tagView.setItemSelectTextColor(itemSelectTextColor);
        tagView.setItem(item);
        return tagView;
    }
}
