/*
 * Lays out at most nine child views from an adapter in a three-column grid of equal square cells
 * with a fixed gap, and draws a lone child as a square two cells and one gap wide. setAdapter
 * rebuilds the children and wires each one to the click listener. onMeasure sizes every child to
 * the cell and takes the height from the row count, and onLayout places children by index using
 * the same cellSize. The listener field is read at click time, so setting it after setAdapter
 * still takes effect.
 */
package com.brivodex.shipin.uilibrary.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brivodex.shipin.adapter.sucai.DefaultAdapter;

/**
 * Shows up to nine pictures in a 3-column grid of square cells; a single picture is shown
 * two cells wide.
 */
public class NineGridView extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    /**
     * Gap between cells in pixels: 4 dp scaled by display density, e.g. 8 px at density 2.
     */
    private final int gap;
    private OnImageClickListener onImageClickListener;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(DefaultAdapter adapter) {
        removeAllViews();
        // A null adapter gives zero children and hides the view; more than nine items are cut to
        // the first nine.
        int count = adapter == null ? 0 : Math.min(MAX_COUNT, adapter.getCount());
        for (int i = 0; i < count; i++) {
            final int position = i;
            View view = adapter.getView(i, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageCilcked(position, v);
                    }
                }
            });
            addView(view);
        }
        setVisibility(count == 0 ? GONE : VISIBLE);
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    private int cellSize(int width) {
        // Splits the inner width into three cells after two gaps; e.g. width 320, no padding, gap
        // 8: (320 - 16) / 3 = 101. A single child spans two cells plus the gap between them: 101 *
        // 2 + 8 = 210.
        int cell = (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
        return getChildCount() == 1 ? cell * 2 + gap : cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width would report size 0, so the screen width is used instead.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            // Padding wider than the view makes cellSize negative; it is clamped to 0 so the
            // EXACTLY spec stays valid.
            int cell = Math.max(0, cellSize(width));
            // Ceiling division: 4 children give (4 + 2) / 3 = 2 rows.
            int rows = (count + COLUMNS - 1) / COLUMNS;
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            height = rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = Math.max(0, cellSize(r - l));
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnImageClickListener {
        void onImageCilcked(int position, View view);
    }
}
