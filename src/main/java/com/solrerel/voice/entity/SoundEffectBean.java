/*
 * Named sound effect entry with an id, an equalizer parameter list and an in-use flag; it is
 * Serializable, and so is its ArrayList field.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 音效表实体
 */
@StabilityInferred(parameters = 0)
public final class SoundEffectBean implements Serializable {
    /**
     * stable
     */
    public static final int $stable = 8;
    /**
     * 音效 ID
     */
    private int id;
    /**
     * 音效参数
     */
    private ArrayList<Integer> eqParams;
    /**
     * 音效名称
     */
    private String name;
    /**
     * 是否使用
     */
    private boolean used;


    /**
     * Returns the stored list itself, so changes the caller makes show up in this object; null
     * until setEqParams is called.
     */
    public final ArrayList<Integer> getEqParams() {
        return this.eqParams;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getUsed() {
        return this.used;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public final void setEqParams(ArrayList<Integer> eqParams) {
        this.eqParams = eqParams;
    }

    public final void setId(int id) {
        this.id = id;
    }


    public final void setName(String name) {
        this.name = name;
    }

    public final void setUsed(boolean used) {
        this.used = used;
    }

    @Override
    public String toString() {
        // Prints eqParams through ArrayList.toString, e.g. [1, 2, 3], or as null when unset.
        return "SoundEffectBean(id=" + this.id + ", name=" + this.name + ", used=" + this.used + ", eqParams=" + this.eqParams + ")";
    }
}
