package com.solrerel.voice.entity;

import java.util.List;

/**
 * Text of an @ message together with the ids of the users it mentions.
 */
public class AtTextBean {
    private List<Long> atIds;
    private String text;

    public AtTextBean() {
    }

    public AtTextBean(List<Long> atIds, String text) {
        this.atIds = atIds;
        this.text = text;
    }

    public List<Long> getAtIds() {
        return atIds;
    }

    public void setAtIds(List<Long> atIds) {
        this.atIds = atIds;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
