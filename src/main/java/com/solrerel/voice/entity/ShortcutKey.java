package com.solrerel.voice.entity;

/**
 * A shortcut key binding from the server: key code, target type (1 user, 2 group) and target id.
 */
public class ShortcutKey {
    private int keyCode;
    private int keyType;
    private long keyId;

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public long getKeyId() {
        return keyId;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }
}
