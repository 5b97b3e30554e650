/*
 * A liker's id, names and picture, read from JSON by Gson and carried between screens in a Parcel.
 * The hand-written Parcelable code writes and reads the four fields in one fixed order.
 */
package com.privarix.lodggapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A renter who liked a property. Parcelable because the likes dialog takes the list in its
 * arguments Bundle.
 */
public class RenterLikes implements Parcelable {
    /**
     * The renter's user id.
     */
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("profile_pic")
    private String profilePic;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    /**
     * 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(profilePic);
    }

    /**
     * readString returns null for a string that was written as null, so a missing name or picture
     * comes back as null.
     */
    protected RenterLikes(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        profilePic = in.readString();
    }

    /**
     * Android finds this field by name when it unparcels the object, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Parcelable.Creator<RenterLikes> CREATOR = new Parcelable.Creator<RenterLikes>() {
        @Override
        public RenterLikes createFromParcel(Parcel in) {
            return new RenterLikes(in);
        }

        @Override
        public RenterLikes[] newArray(int size) {
            // Builds typed arrays when a Parcel holds a list of these.
            return new RenterLikes[size];
        }
    };
}
