/*
 * Represents an uploaded image or video for an asymmetric grid, carrying its url or name, a
 * readiness flag read from is_ready, its grid spans and a position. type mirrors isVideo as 1 or
 * 0, and the parcel carries it alongside the flag. The parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them.
 */
package com.privarix.lodggapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadItem implements Serializable, AsymmetricItem {

    private boolean isVideo;
    private String url;
    @SerializedName("is_ready")
    private boolean isReady;
    private String name;
    private int type, colSpan, rowSPan, position;

    /**
     * Items built from a url are ready unless the second constructor says otherwise; the name
     * constructor leaves url null.
     */
    public UploadItem(boolean isVideo, String url) {
        setUrl(url);
        setVideo(isVideo);
        setReady(true);
    }

    public UploadItem(boolean isVideo, String url, boolean isReady) {
        setUrl(url);
        setVideo(isVideo);
        setReady(isReady);
    }

    public UploadItem(boolean isVideo, boolean isReady, String name) {
        setName(name);
        setVideo(isVideo);
        setReady(isReady);
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Keeps type in step: setVideo(true) makes type 1 and setVideo(false) makes it 0.
     */
    public void setVideo(boolean video) {
        isVideo = video;
        type = isVideo ? 1 : 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Only type 1 changes isVideo, and only to true; any other value leaves isVideo as it was.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 1) {
            isVideo = true;
        }
    }

    @Override
    public int getColumnSpan() {
        return colSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSPan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: two flag bytes, two strings, then two
        // ints. The column and row spans are not written, so an unparcelled item reports 0 for
        // both.
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isReady ? 1 : 0));
        dest.writeString(url);
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeInt(type);

    }

    public void setColSpan(int col) {
        this.colSpan = col;
    }

    public void setRowSPan(int row) {
        this.rowSPan = row;
    }

    protected UploadItem(Parcel in) {
        isVideo = in.readByte() != 0;
        isReady = in.readByte() != 0;
        url = in.readString();
        name = in.readString();
        position = in.readInt();
        type = in.readInt();

    }

    public static final Parcelable.Creator<UploadItem> CREATOR = new Parcelable.Creator<UploadItem>() {
        @Override
        public UploadItem createFromParcel(Parcel in) {
            return new UploadItem(in);
        }

        @Override
        public UploadItem[] newArray(int size) {
            return new UploadItem[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
