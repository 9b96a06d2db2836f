/*
 * A tag chip for one String item, labelled with the string itself.
 */
package com.brivodex.shipin.uilibrary.flexbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.brivodex.shipin.uilibrary.flexbox.widget.BaseTagView;

public class StringTagView extends BaseTagView<String> {

    public StringTagView(Context context) {
        this(context, null);
    }

    public StringTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public StringTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItem(String item) {
        super.setItem(item);
        // The label is the item as given; a null item leaves the TextView showing empty text.
        textView.setText(item);
    }
}
