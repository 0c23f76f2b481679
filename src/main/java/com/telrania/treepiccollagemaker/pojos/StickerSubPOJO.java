package com.telrania.treepiccollagemaker.pojos;

/**
 * One sticker or overlay item: its image URL.
 */
public class StickerSubPOJO {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
