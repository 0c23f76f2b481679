package com.telrania.treepiccollagemaker.pojos;

/**
 * One collage background: its image URL.
 */
public class BgSubPOJO {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
