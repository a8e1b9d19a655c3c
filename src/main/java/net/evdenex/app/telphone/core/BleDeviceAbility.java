/*
 * Describes what one BLE device supports: identity strings; int type, protocol, payload size and
 * category; a set of boolean capability flags; and a nested MpAbility with its own flags. Each
 * outer field has a getter and setter, with booleans read through is-prefixed getters. Every value
 * stays false, 0 or null until set. toString lists most fields but leaves out led through sts and
 * category, and MpAbility exposes public fields and prints its own toString.
 */
package net.evdenex.app.telphone.core;

import androidx.annotation.NonNull;

public class BleDeviceAbility {

    /**
     * Null until set. toString wraps it in quotes, so an unset value prints as 'null'.
     */
    private String identifier;

    private String name;

    /**
     * type, protocol and payloadsize are plain ints, 0 until set, and this class does no range
     * check on them.
     */
    private int type;

    private int protocol;

    private int payloadsize;

    /**
     * Every flag from wifi to eq defaults to false, so a flag never set reads the same as one set
     * to false.
     */
    private boolean wifi;

    private boolean spp;

    private boolean antiloss;

    private boolean speaker;

    private boolean buzzer;

    private boolean inear;

    private boolean onekeyoff;

    private boolean boottone;

    private boolean standbytimeout;

    private boolean battery;

    private boolean infopage;

    private boolean tf;

    private boolean play;

    private boolean rec;

    private boolean search;

    private boolean note;

    private boolean erase;

    private boolean fm;

    private boolean eq;

    /**
     * productimg and thumbnails are plain strings, stored as given, null included.
     */
    private String productimg;

    /**
     * Null until setMpcaps is called; toString then prints null for it.
     */
    private MpAbility mpcaps;

    private String thumbnails;


    /**
     * These flags and category work like the others but are absent from toString, so logs built
     * from it never show them.
     */
    private boolean led;
    private boolean secretary;
    private boolean findme;
    private boolean aichat;
    private boolean related;

    private boolean radar;
    private boolean story;
    private boolean sts;

    /**
     * Stays 0 until setCategory is called.
     */
    private int category;

    /**
     * Getters return fields directly, and setters overwrite them with no validation or
     * notification.
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns the int as stored: 0 if never set. setPayloadsize accepts negatives as well.
     */
    public int getPayloadsize() {
        return payloadsize;
    }

    public void setPayloadsize(int payloadsize) {
        this.payloadsize = payloadsize;
    }

    /**
     * Boolean accessors follow the is/set pattern, for example isWifi and setWifi for wifi.
     */
    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isSpp() {
        return spp;
    }

    public void setSpp(boolean spp) {
        this.spp = spp;
    }

    public boolean isAntiloss() {
        return antiloss;
    }

    public void setAntiloss(boolean antiloss) {
        this.antiloss = antiloss;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public boolean isBuzzer() {
        return buzzer;
    }

    public void setBuzzer(boolean buzzer) {
        this.buzzer = buzzer;
    }

    public boolean isInear() {
        return inear;
    }

    public void setInear(boolean inear) {
        this.inear = inear;
    }

    public boolean isOnekeyoff() {
        return onekeyoff;
    }

    public void setOnekeyoff(boolean onekeyoff) {
        this.onekeyoff = onekeyoff;
    }

    public boolean isBoottone() {
        return boottone;
    }

    public void setBoottone(boolean boottone) {
        this.boottone = boottone;
    }

    public boolean isStandbytimeout() {
        return standbytimeout;
    }

    public void setStandbytimeout(boolean standbytimeout) {
        this.standbytimeout = standbytimeout;
    }

    public boolean isBattery() {
        return battery;
    }

    public void setBattery(boolean battery) {
        this.battery = battery;
    }

    public boolean isInfopage() {
        return infopage;
    }

    public void setInfopage(boolean infopage) {
        this.infopage = infopage;
    }

    public boolean isTf() {
        return tf;
    }

    public void setTf(boolean tf) {
        this.tf = tf;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isRec() {
        return rec;
    }

    public void setRec(boolean rec) {
        this.rec = rec;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public boolean isNote() {
        return note;
    }

    public void setNote(boolean note) {
        this.note = note;
    }

    public boolean isErase() {
        return erase;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public boolean isFm() {
        return fm;
    }

    public void setFm(boolean fm) {
        this.fm = fm;
    }

    public boolean isEq() {
        return eq;
    }

    public void setEq(boolean eq) {
        this.eq = eq;
    }

    public String getProductimg() {
        return productimg;
    }

    public void setProductimg(String productimg) {
        this.productimg = productimg;
    }

    /**
     * Returns the held MpAbility itself, so changes made through it show up in this object.
     */
    public MpAbility getMpcaps() {
        return mpcaps;
    }

    /**
     * Keeps the reference given, null included, so a later change to that object is seen here too.
     */
    public void setMpcaps(MpAbility mpcaps) {
        this.mpcaps = mpcaps;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isLed() {
        return led;
    }

    public void setLed(boolean led) {
        this.led = led;
    }

    public boolean isSecretary() {
        return secretary;
    }

    public void setSecretary(boolean secretary) {
        this.secretary = secretary;
    }

    public boolean isFindme() {
        return findme;
    }

    public void setFindme(boolean findme) {
        this.findme = findme;
    }

    public boolean isAichat() {
        return aichat;
    }

    public void setAichat(boolean aichat) {
        this.aichat = aichat;
    }

    public boolean isRelated() {
        return related;
    }

    public void setRelated(boolean related) {
        this.related = related;
    }

    public boolean isRadar() {
        return radar;
    }

    public void setRadar(boolean radar) {
        this.radar = radar;
    }

    public boolean isStory() {
        return story;
    }

    public void setStory(boolean story) {
        this.story = story;
    }

    public boolean isSts() {
        return sts;
    }

    public void setSts(boolean sts) {
        this.sts = sts;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Any int is kept; category is one of the fields toString leaves out.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Builds a one-line dump of the identity and numeric fields, flags wifi through eq, the two
     * strings and mpcaps, which appends MpAbility.toString or null.
     */
    @NonNull
    @Override
    public String toString() {
        return "BleDeviceAbility{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", protocol=" + protocol +
                ", payloadsize=" + payloadsize +
                ", wifi=" + wifi +
                ", spp=" + spp +
                ", antiloss=" + antiloss +
                ", speaker=" + speaker +
                ", buzzer=" + buzzer +
                ", inear=" + inear +
                ", onekeyoff=" + onekeyoff +
                ", boottone=" + boottone +
                ", standbytimeout=" + standbytimeout +
                ", battery=" + battery +
                ", infopage=" + infopage +
                ", tf=" + tf +
                ", play=" + play +
                ", rec=" + rec +
                ", search=" + search +
                ", note=" + note +
                ", erase=" + erase +
                ", fm=" + fm +
                ", eq=" + eq +
                ", productimg='" + productimg + '\'' +
                ", thumbnails='" + thumbnails + '\'' +
                ", mpcaps=" + mpcaps +
                '}';
    }

    /**
     * As a static nested class it can be created without a BleDeviceAbility. Its fields are
     * public, so they can be read or set directly as well as through accessors.
     */
    public static class MpAbility {

        /**
         * identifier has no accessor at all, and name has only a setter, so code reads these
         * through the public fields.
         */
        public String identifier;
        public String name;
        public String model;
        /**
         * All flags default to false and are independent; no accessor here checks or links them.
         */
        public boolean ptt;
        public boolean charge;

        public boolean discharge;

        public boolean hibernate;

        public boolean outputkey;

        public boolean beepkey;
        public boolean lightkey;
        public boolean connstatus;

        public boolean balance;

        /**
         * voltage, ampere and watts are booleans, not numbers, like the other flags.
         */
        public boolean voltage;
        public boolean ampere;
        public boolean watts;

        public boolean capacity;

        /**
         * model is the only string here with both a getter and a setter.
         */
        public String getModel() {
            return model;
        }

        public boolean isAmpere() {
            return ampere;
        }

        public boolean isBalance() {
            return balance;
        }

        public boolean isBeepkey() {
            return beepkey;
        }

        public boolean isCapacity() {
            return capacity;
        }

        public boolean isCharge() {
            return charge;
        }

        public boolean isDischarge() {
            return discharge;
        }

        public boolean isHibernate() {
            return hibernate;
        }

        public boolean isLightkey() {
            return lightkey;
        }

        public boolean isOutputkey() {
            return outputkey;
        }

        public boolean isPtt() {
            return ptt;
        }

        public boolean isVoltage() {
            return voltage;
        }

        public boolean isWatts() {
            return watts;
        }

        /**
         * Each setter in MpAbility just assigns the public field, so writing the field directly
         * has the same effect.
         */
        public void setAmpere(boolean ampere) {
            this.ampere = ampere;
        }

        public void setBalance(boolean balance) {
            this.balance = balance;
        }

        public void setBeepkey(boolean beepkey) {
            this.beepkey = beepkey;
        }

        public void setCapacity(boolean capacity) {
            this.capacity = capacity;
        }

        public void setCharge(boolean charge) {
            this.charge = charge;
        }

        /**
         * Sets connstatus, which has no matching getter; read the field directly.
         */
        public void setConnstatus(boolean connstatus) {
            this.connstatus = connstatus;
        }

        public void setDischarge(boolean discharge) {
            this.discharge = discharge;
        }

        public void setHibernate(boolean hibernate) {
            this.hibernate = hibernate;
        }

        public void setLightkey(boolean lightkey) {
            this.lightkey = lightkey;
        }

        public void setModel(String model) {
            this.model = model;
        }

        /**
         * Sets name, which, like identifier, has no getter.
         */
        public void setName(String name) {
            this.name = name;
        }

        public void setOutputkey(boolean outputkey) {
            this.outputkey = outputkey;
        }

        public void setPtt(boolean ptt) {
            this.ptt = ptt;
        }

        public void setVoltage(boolean voltage) {
            this.voltage = voltage;
        }

        public void setWatts(boolean watts) {
            this.watts = watts;
        }

        /**
         * Prints every MpAbility field, including identifier, name and connstatus, which lack
         * getters.
         */
        @Override
        public String toString() {
            return "MpAbility{" +
                    "identifier='" + identifier + '\'' +
                    ", name='" + name + '\'' +
                    ", model='" + model + '\'' +
                    ", ptt=" + ptt +
                    ", charge=" + charge +
                    ", discharge=" + discharge +
                    ", hibernate=" + hibernate +
                    ", outputkey=" + outputkey +
                    ", beepkey=" + beepkey +
                    ", lightkey=" + lightkey +
                    ", connstatus=" + connstatus +
                    ", balance=" + balance +
                    ", voltage=" + voltage +
                    ", ampere=" + ampere +
                    ", watts=" + watts +
                    ", capacity=" + capacity +
                    '}';
        }
    }
}
