package com.zalralin.justmapme.adapter;

/**
 * Data for one row of the in-app purchase list.
 */
public class InAppListItem {

    private String mTitle;
    private String mDescription;
    private String mPrice;
    private boolean mAlreadyPurchased;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public boolean isAlreadyPurchased() {
        return mAlreadyPurchased;
    }

    public void setAlreadyPurchased(boolean alreadyPurchased) {
        mAlreadyPurchased = alreadyPurchased;
    }
}
