package com.solrerel.voice.entity;

import java.util.List;

/**
 * One section of the contact list: its index letter and the contacts under it.
 */
public class ContactGroupBean {
    private String letter;
    private List<UserBean> contacts;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public List<UserBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<UserBean> contacts) {
        this.contacts = contacts;
    }
}
