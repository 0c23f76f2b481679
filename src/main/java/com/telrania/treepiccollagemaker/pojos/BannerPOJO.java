/*
 * Plain holder for one banner's five string fields, filled and read through its setters and
 * getters; nothing is parsed or checked, so a field reads null until it is set.
 */
package com.telrania.treepiccollagemaker.pojos;

/**
 * One promo banner: banner image URL, description, package id, promo flag ("1" opens the store) and icon URL.
 */
public class BannerPOJO {
    private String imageNew;
    private String packageDesc;
    private String packageId;
    /**
     * Kept as text rather than a boolean, so a check for the store case compares against the
     * string "1".
     */
    private String promoApp;
    private String icon;

    public String getImageNew() {
        return imageNew;
    }

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPromoApp() {
        return promoApp;
    }

    public void setPromoApp(String promoApp) {
        this.promoApp = promoApp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
