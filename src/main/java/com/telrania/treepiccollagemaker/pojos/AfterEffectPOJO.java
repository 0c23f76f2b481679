package com.telrania.treepiccollagemaker.pojos;

/**
 * One border, bokeh or lighting picture: its image URL.
 */
public class AfterEffectPOJO {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
