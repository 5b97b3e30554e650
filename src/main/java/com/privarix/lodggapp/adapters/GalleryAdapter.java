/*
 * Lists local media files in a RecyclerView grid, each cell an image with a checkbox mirroring the
 * item's selected flag. Tapping the image toggles nothing here. Instead it hands the checkbox, its
 * current state and the Media item to the ViewClickListener, which owns the selection logic.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Media;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryVH> {
    private ViewClickListener listener;
    private Context mContext;
    private List<Media> images;

    public GalleryAdapter(Context context, List<Media> images, ViewClickListener viewClickListener) {
        this.listener = viewClickListener;
        this.mContext = context;
        this.images = images;

    }

    @Override
    public GalleryVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryVH(inflatedView);
    }

    @Override
    public void onBindViewHolder(final GalleryVH holder, int position) {
        final Media image = images.get(position);
        // Loads from the file path of the item's URI, so the URI must carry a local path; the
        // search icon shows until the image is ready.
        Glide.with(mContext).load(new File(image.getUri().getPath())).placeholder(R.drawable.ic_search).into(holder.imageView);
        // Reset on every bind so a recycled cell shows this item's state, not the previous one's.
        holder.checkBox.setChecked(image.isSelected());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the state before any change; the listener must update the Media item and
                // the checkbox itself.
                listener.onViewSelect(holder.checkBox, holder.checkBox.isChecked(), image);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface ViewClickListener {
        void onViewSelect(View view, boolean isChecked, Media media);
    }

    public class GalleryVH extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CheckBox checkBox;

        public GalleryVH(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.gallery_image);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox);

        }
    }
}
