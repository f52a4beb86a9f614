/*
 * Supplies one full-size ImageView page per entry to an adapter-driven view. When a drawables
 * array is given, its entries are used as they are and the names are ignored. Otherwise each name
 * is looked up as a drawable resource of the app's package every time getItem is called, so
 * nothing is cached between calls.
 */
package com.draledor.traveldoor.viewflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One image page per entry, for a ViewFlow: either the drawables given (an entry may be null, which
 * shows an empty page) or, when they are null, the app's drawables of the given names.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final Drawable[] drawables;
    private final String[] drawableNames;

    public ImageAdapter(Context context, Drawable[] drawables) {
        this(context, drawables, null);
    }

    public ImageAdapter(Context context, Drawable[] drawables, String[] drawableNames) {
        this.context = context;
        this.drawables = drawables;
        this.drawableNames = drawableNames;
    }

    @Override
    public int getCount() {
        // The drawables array wins whenever it is non-null, even if names were also given; with
        // both null there are no pages.
        if (drawables != null)
            return drawables.length;
        return drawableNames == null ? 0 : drawableNames.length;
    }

    @Override
    public Object getItem(int position) {
        if (drawables != null)
            return drawables[position];
        int id = context.getResources().getIdentifier(drawableNames[position], "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name; the page then shows no image
        // instead of failing.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays tied to a page only while the order of the
        // entries does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView. The layout params are set again
        // each time so the page always fills its slot.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageDrawable((Drawable) getItem(position));
        return imageView;
    }
}
