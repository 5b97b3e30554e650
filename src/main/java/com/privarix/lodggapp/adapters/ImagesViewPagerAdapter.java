/*
 * Builds page views on demand as plain ImageViews. instantiateItem creates one, adds it to the
 * container and starts Glide loading the URL at that index, and destroyItem removes it again. The
 * view itself is returned as the page key, which is why isViewFromObject compares by identity.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Pages through pictures given by URL, one full-size picture per page.
 */
public class ImagesViewPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<String> images;

    public ImagesViewPagerAdapter(Context context, List<String> images) {
        mContext = context;
        // The list is kept by reference, not copied, so getCount follows later changes to it.
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // CENTER_CROP fills the whole page and crops whatever overflows, keeping the picture's
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(mContext).load(images.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
