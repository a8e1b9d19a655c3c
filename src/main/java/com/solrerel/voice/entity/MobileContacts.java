package com.solrerel.voice.entity;

/**
 * A phone-book entry: its contact id and phone number, as stored in tb_mobileContacts.
 */
public class MobileContacts {
    public String id;
    public String number;
    public String name;
}
