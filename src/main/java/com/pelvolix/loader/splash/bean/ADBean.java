package com.pelvolix.loader.splash.bean;

/**
 * One ad: its title, the image's address and the page a tap opens.
 */
public class ADBean {
    private String title;
    private String imgUrl;
    private String contentUrl;

    /**
     * Plain holder: the values are kept as given, with no check for null or empty.
     */
    public ADBean(String title, String imgUrl, String contentUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
        this.contentUrl = contentUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
