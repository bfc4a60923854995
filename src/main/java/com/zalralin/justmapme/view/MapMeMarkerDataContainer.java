package com.zalralin.justmapme.view;

/**
 * What a map marker's info window shows. It travels as Gson JSON in the marker snippet and is read
 * back by MapMeInfoWindowAdapter.
 */
public class MapMeMarkerDataContainer {

    /**
     * Constants.MARKER_TYPE_FRIEND ("0") or Constants.MARKER_TYPE_HANGOUT ("1").
     */
    private String mType;
    private int mBgColor;
    private int mDrawableId;
    private String mImageUrl;
    private String mRow2;
    private String mRow3;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public void setDrawableId(int drawableId) {
        mDrawableId = drawableId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getRow2() {
        return mRow2;
    }

    public void setRow2(String row2) {
        mRow2 = row2;
    }

    public String getRow3() {
        return mRow3;
    }

    public void setRow3(String row3) {
        mRow3 = row3;
    }
}
