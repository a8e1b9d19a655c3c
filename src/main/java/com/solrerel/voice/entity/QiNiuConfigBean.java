package com.solrerel.voice.entity;

/**
 * Upload settings returned by the server: an upload token and the URL prefixes of stored files.
 */
public class QiNiuConfigBean {
    private String token;
    private String qiniuLinkUrl;
    private String qiniuCDNUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getQiniuLinkUrl() {
        return qiniuLinkUrl;
    }

    public void setQiniuLinkUrl(String qiniuLinkUrl) {
        this.qiniuLinkUrl = qiniuLinkUrl;
    }

    public String getQiniuCDNUrl() {
        return qiniuCDNUrl;
    }

    public void setQiniuCDNUrl(String qiniuCDNUrl) {
        this.qiniuCDNUrl = qiniuCDNUrl;
    }
}
