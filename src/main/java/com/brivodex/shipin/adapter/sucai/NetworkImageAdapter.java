/*
 * Binds each image URL string to an ImageView for the image grid, reusing a recycled view when one
 * is given, and has the shared ImageLoader load the URL into it.
 */
package com.brivodex.shipin.adapter.sucai;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NetworkImageAdapter extends DefaultAdapter<String> {

    public NetworkImageAdapter(Context context, List<String> list) {
        super(context, list);
    }
    @Override
    public View getView(int position, View convertView) {
        String current = getItem(position);
        ImageView imageView;
        if (convertView == null) {
            imageView = generialDefaultImageView();
        } else {
            imageView = (ImageView) convertView;
        }
        // The tag records the URL that this possibly reused view now shows.
        imageView.setTag(current);
        ImageLoader.getInstance().displayImage(current, imageView);
        return imageView;
    }

}
