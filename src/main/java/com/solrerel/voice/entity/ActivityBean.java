/*
 * Describes one activity entry with its title, image, link, rule link and an int state; the image
 * field holds JSON that getImgUrl turns into a URL.
 */
package com.solrerel.voice.entity;

import unnamed.JsonUtil;

public class ActivityBean {

    private String activityImg;
    private String activityLink;
    private String activityRuleLink;
    private String activityTitle;
    private int state;

    public String getActivityImg() {
        return activityImg;
    }

    public String getActivityLink() {
        return activityLink;
    }

    public String getActivityRuleLink() {
        return activityRuleLink;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getImgUrl() {
        // Parses activityImg as JSON into ImageBean and returns its url. Any failure returns null,
        // including a null parse result whose getUrl call throws; this differs from
        // AccountBean.getIcon, which returns "".
        try {
            ImageBean imageBean = (ImageBean) JsonUtil.fromJson(activityImg, ImageBean.class);
            return imageBean.getUrl();
        } catch (Exception ignored) {
        }
        return null;
    }

    public int getState() {
        return state;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public void setActivityLink(String activityLink) {
        this.activityLink = activityLink;
    }

    public void setActivityRuleLink(String activityRuleLink) {
        this.activityRuleLink = activityRuleLink;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setState(int state) {
        this.state = state;
    }

}
