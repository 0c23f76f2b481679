package com.telrania.treepiccollagemaker.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A frame from the server: the frame image URL, its thumbnail URL and its photo slots. Parcelable
 * because FrameSelectActivity hands the list to EditActivity as the intent extra "serverList".
 * A frame without slots keeps an empty coordinateList.
 */
public class TreeFramePOJO implements Parcelable {
    private String image;
    private String thumb;
    private ArrayList<TreeCordinatePOJO> coordinateList = new ArrayList<>();

    public TreeFramePOJO() {
    }

    protected TreeFramePOJO(Parcel in) {
        image = in.readString();
        thumb = in.readString();
        coordinateList = in.createTypedArrayList(TreeCordinatePOJO.CREATOR);
    }

    public static final Creator<TreeFramePOJO> CREATOR = new Creator<TreeFramePOJO>() {
        @Override
        public TreeFramePOJO createFromParcel(Parcel in) {
            return new TreeFramePOJO(in);
        }

        @Override
        public TreeFramePOJO[] newArray(int size) {
            return new TreeFramePOJO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(thumb);
        dest.writeTypedList(coordinateList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public ArrayList<TreeCordinatePOJO> getCoordinateList() {
        return coordinateList;
    }

    public void setCoordinateList(ArrayList<TreeCordinatePOJO> coordinateList) {
        this.coordinateList = coordinateList;
    }
}
