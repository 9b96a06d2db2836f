package com.brivodex.shipin.adapter.sucai;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Supplies the cells of a NineGridView; a null list counts as empty.
 */
public abstract class DefaultAdapter<T> {
    private Context context;
    private List<T> list;

    public DefaultAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    public int getCount() {
        // A null list gives 0.
        return list == null ? 0 : list.size();
    }

    /**
     * position must be below getCount; with a null list there is no valid position.
     */
    public T getItem(int position) {
        return list.get(position);
    }

    public abstract View getView(int position, View convertView);

    /**
     * A cropped image view on a light grey background, for one grid cell.
     */
    public ImageView generialDefaultImageView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Opaque light grey, so the cell shows a placeholder until its picture loads.
        imageView.setBackgroundColor(0xFFEEEEEE);
        return imageView;
    }
}
