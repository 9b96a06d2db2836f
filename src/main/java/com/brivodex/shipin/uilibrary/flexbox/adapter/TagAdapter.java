/*
 * Subclasses decide how a tag view is made for an item (addTag), when a view matches a selected
 * item, and which items to skip. bindView rebuilds the parent's children and the internal views
 * list together, checks each new tag against the starting selection and makes a tap toggle it.
 * getSelectedItems reads the checked state back from those views, not from the list passed in. The
 * protected fields give addTag a default look: grey rounded background with dark text, or blue
 * with white text when selected.
 */
package com.brivodex.shipin.uilibrary.flexbox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.brivodex.shipin.uilibrary.flexbox.widget.BaseTagView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a container with one tag view per item; a tap toggles a tag, and the selected items are
 * read back with getSelectedItems. Null lists count as empty.
 */
public abstract class TagAdapter<V extends BaseTagView<T>, T> {
    private Context context;
    private List<T> itemList;
    private List<T> selectedItemList;
    /**
     * Holds only the views from the latest bindView; before the first bind, getSelectedItems
     * returns an empty list.
     */
    private final List<V> views = new ArrayList<>();

    protected Drawable itemDefaultDrawable;
    protected Drawable itemSelectDrawable;
    protected int itemDefaultTextColor;
    protected int itemSelectTextColor;

    public TagAdapter(Context context, List<T> itemList, List<T> selectedItemList) {
        this.context = context;
        this.itemList = itemList == null ? new ArrayList<T>() : itemList;
        this.selectedItemList = selectedItemList == null ? new ArrayList<T>() : selectedItemList;
        // Each of these drawables is a single object that can be handed to many tags;
        // BaseTagView's drawable setters copy it for each view.
        itemDefaultDrawable = roundRect(0xFFEEEEEE);
        itemSelectDrawable = roundRect(0xFF2196F3);
        itemDefaultTextColor = 0xFF333333;
        itemSelectTextColor = Color.WHITE;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius is 4 dp, for example 8 px at density 2.
        drawable.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    public Context getContext() {
        return context;
    }

    protected abstract boolean checkIsItemSame(V view, T item);

    protected abstract boolean checkIsItemNull(T item);

    protected abstract V addTag(T item);

    /**
     * Replaces the children of parent with one tag per non-empty item, checking the selected ones.
     */
    public void bindView(ViewGroup parent) {
        // Both are cleared so that views stays in step with the parent's children. A second
        // bindView discards tapped states and checks tags again from selectedItemList alone.
        parent.removeAllViews();
        views.clear();
        for (T item : itemList) {
            if (checkIsItemNull(item)) {
                continue;
            }
            final V view = addTag(item);
            for (T selected : selectedItemList) {
                // Null entries in the selection are skipped, and the first match checks the tag
                // and stops the search.
                if (selected != null && checkIsItemSame(view, selected)) {
                    view.setChecked(true);
                    break;
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap changes only the view's state; selectedItemList itself is never
                    // updated.
                    view.setChecked(!view.isChecked());
                }
            });
            views.add(view);
            parent.addView(view);
        }
    }

    /**
     * Returns a new list in display order. Each entry comes from the view's getItem, so it is null
     * unless addTag called setItem.
     */
    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (V view : views) {
            if (view.isChecked()) {
                selected.add(view.getItem());
            }
        }
        return selected;
    }
}
