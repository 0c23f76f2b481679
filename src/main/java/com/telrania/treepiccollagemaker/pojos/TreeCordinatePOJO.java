/*
 * Carries four int values for one slot and turns them into a Parcel and back. writeToParcel and
 * the Parcel constructor use the same order, x, y, width, height, because a Parcel is read back by
 * position; changing the order in one without the other swaps the values.
 */
package com.telrania.treepiccollagemaker.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo slot of a server frame, in the frame's 612-px units. Parcelable because it travels
 * inside TreeFramePOJO through the intent extra "serverList".
 */
public class TreeCordinatePOJO implements Parcelable {
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Leaves all four values at 0 until the setters fill them.
     */
    public TreeCordinatePOJO() {
    }

    protected TreeCordinatePOJO(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Android's Parcelable handling looks up this static field by name to rebuild instances, as
     * TreeFramePOJO's createTypedArrayList does.
     */
    public static final Creator<TreeCordinatePOJO> CREATOR = new Creator<TreeCordinatePOJO>() {
        @Override
        public TreeCordinatePOJO createFromParcel(Parcel in) {
            return new TreeCordinatePOJO(in);
        }

        @Override
        public TreeCordinatePOJO[] newArray(int size) {
            return new TreeCordinatePOJO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so this is 0.
        return 0;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
