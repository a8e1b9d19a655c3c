/*
 * Describes a link shown in a message: a type code, a title and the link target, set through the
 * full constructor or the setters.
 */
package com.solrerel.voice.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HypertextLink {
    public static final int SIGN_IN = 0;
    public static final int LOCATION = 1;
    public static final int WEBPAGE = 2;
    public static final int SIGN_IN_VERIFY = 3;
    /**
     * Negative codes form a range separate from the non-negative codes 0 to 3 above.
     */
    public static final int SOS_ALARM = -100;
    public static final int SOS_EARLY = -101;
    public static final int INFRARED_ALARM = -102;
    private int linkType;
    private String linkTitle;
    private String link;

    /**
     * Leaves linkType at 0, which equals SIGN_IN, and both strings null.
     */
    public HypertextLink() {
    }

    /**
     * Declares no constants, and with SOURCE retention the compiler discards it wherever it is
     * applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkType {

    }

    public String getLink() {
        return link;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public HypertextLink(int linkType, String linkTitle, String link) {
        this.linkType = linkType;
        this.linkTitle = linkTitle;
        this.link = link;
    }
}
