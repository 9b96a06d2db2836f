/*
 * Wraps one centred TextView in a FrameLayout and keeps a checked flag. Each setter stores its
 * value and calls refresh, which picks the background and text colour for the current state. The
 * tag therefore looks right whatever order the setters run in.
 */
package com.brivodex.shipin.uilibrary.flexbox.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A checkable tag: one text view whose background and text colour follow the checked state.
 */
public class BaseTagView<T> extends FrameLayout {
    protected TextView textView;
    private T item;
    private boolean checked;
    private Drawable itemDefaultDrawable;
    private Drawable itemSelectDrawable;
    private int itemDefaultTextColor;
    private int itemSelectTextColor;

    public BaseTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new TextView(context);
        // Both colours start as the text view's own colour, so checking a tag changes no text
        // colour until a colour setter runs.
        itemDefaultTextColor = itemSelectTextColor = textView.getCurrentTextColor();
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setItemDefaultDrawable(Drawable drawable) {
        // A null drawable is accepted; refresh then sets no background while the tag is in that
        // state.
        itemDefaultDrawable = copy(drawable);
        refresh();
    }

    public void setItemSelectDrawable(Drawable drawable) {
        itemSelectDrawable = copy(drawable);
        refresh();
    }

    public void setItemDefaultTextColor(int color) {
        itemDefaultTextColor = color;
        refresh();
    }

    public void setItemSelectTextColor(int color) {
        itemSelectTextColor = color;
        refresh();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    private static Drawable copy(Drawable drawable) {
        // Each view gets its own copy, so a drawable shared by many tags is not drawn by all.
        if (drawable == null || drawable.getConstantState() == null) {
            // A null drawable, or one without a constant state, is kept as passed, so that one may
            // still be shared between views.
            return drawable;
        }
        return drawable.getConstantState().newDrawable();
    }

    private void refresh() {
        // Both choices follow the flag alone, so setting the same state twice leaves the look
        // unchanged.
        setBackground(checked ? itemSelectDrawable : itemDefaultDrawable);
        textView.setTextColor(checked ? itemSelectTextColor : itemDefaultTextColor);
    }
}
