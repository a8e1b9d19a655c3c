package com.solrerel.voice.entity;

/**
 * An uploaded image: its storage key, size and URL.
 */
public class ImageBean {
    private String key;
    private int width;
    private int height;
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The URL as it was set, which is what the server keeps for the image.
     */
    public String getOriginUrl() {
        return url;
    }
}
