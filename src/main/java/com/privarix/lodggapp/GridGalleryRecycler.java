/*
 * Adapter that shows a list of Media as grid cells, each with an image that Glide loads from the
 * URI's path and a checkbox that mirrors the item's selected flag. The list is held by reference,
 * so the owner adds to it and calls notifyDataSetChanged. Taps on a cell go to the
 * HandleGalleryImageClick given through setHandleClick, which has to be set before any cell is
 * tapped.
 */
package com.privarix.lodggapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privarix.lodggapp.models.Media;

import java.util.ArrayList;

public class GridGalleryRecycler extends RecyclerView.Adapter<GridGalleryRecycler.MyVH> {

    private Context mContext;
    private ArrayList<Media> items;
    private HandleGalleryImageClick handleClick;

    public GridGalleryRecycler(Context mContext, ArrayList<Media> items) {
        this.mContext = mContext;
        this.items = items;
    }

    public void setHandleClick(HandleGalleryImageClick handleClick){
        this.handleClick = handleClick;
    }
    public void setItems(ArrayList<Media> items){
        this.items = items;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the RecyclerView does not apply the layout params of the
        // grid_element root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_element, null);
        return new MyVH(view);
    }

    public class MyVH extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private CheckBox checkBox;

        public MyVH(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView1);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the cell's current index in items, which the
                    // listener uses to look up the tapped Media.
                    int position = getAdapterPosition();
                    GridGalleryRecycler.this.handleClick.gridClick(position, v);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(MyVH viewHolder, int position) {
        Media media = items.get(position);
        if(media.isSelected()){
            viewHolder.checkBox.setChecked(true);
        }else{
            viewHolder.checkBox.setChecked(false);
        }
        // The checkbox does not take clicks itself, so selection changes only through the cell's
        // click handler and onBind.
        viewHolder.checkBox.setClickable(false);
        // RESULT caches the resized image on disk, and the placeholder shows until the load ends.
        Glide
                .with(mContext)
                .load(media.getUri().getPath())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.ic_search)
                .crossFade()
                .into(viewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    public interface HandleGalleryImageClick {
       void gridClick(int position, View view);
    }
}
