/*
 * Describes one happy item, identified by an id and an image URL with an optional thumbnail, or
 * else wrapping a Drawable. It implements Parcelable so it can travel between Android components.
 * Only the id, URL and thumbnail are written, so an unparcelled copy always has a null drawable.
 */
package data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class MyHappy implements Parcelable {

    private Drawable imageDrawable;
    private int happyId;
    private String thumbnail;
    private String imageUrl;

    public MyHappy(int happyId, String imageUrl) {
        this.happyId = happyId;
        this.imageUrl = imageUrl;
    }

    /**
     * Leaves happyId at 0 and all three strings null.
     */
    public MyHappy(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: int id, then URL, then thumbnail;
     * changing one order without the other shifts every value.
     */
    protected MyHappy(Parcel in) {
        happyId = in.readInt();
        imageUrl = in.readString();
        thumbnail = in.readString();
    }

    public static final Creator<MyHappy> CREATOR = new Creator<MyHappy>() {
        @Override
        public MyHappy createFromParcel(Parcel in) {
            return new MyHappy(in);
        }

        @Override
        public MyHappy[] newArray(int size) {
            return new MyHappy[size];
        }
    };

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getHappyId() {
        return happyId;
    }

    public void setHappyId(int happyId) {
        this.happyId = happyId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(happyId);
        parcel.writeString(imageUrl);
        parcel.writeString(thumbnail);
    }
}
