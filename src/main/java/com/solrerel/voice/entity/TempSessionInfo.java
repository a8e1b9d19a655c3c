/*
 * Holds a temporary session's category, its length in minutes, a scan timestamp, a numeric code, a
 * QR code id and a user id. getRemainingDuration and getTempName derive values from these fields,
 * and the name comes from the application's string resources.
 */
package com.solrerel.voice.entity;

import android.content.Context;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;

import java.util.Locale;

public class TempSessionInfo {
    private int codeCategory;   // 1:挪车二维码, 2:门铃二维码
    private int sessionDuration;  // [分钟]
    private long scanTime;
    private int tempCode;
    private String qrCodeId;
    private long userId;

    // get 方法
    public int getCodeCategory() {
        return codeCategory;
    }

    public String getQrCodeId() {
        return qrCodeId;
    }

    /**
     * The result is in seconds and assumes scanTime is in epoch milliseconds, like
     * System.currentTimeMillis(). For example, a 5-minute session scanned 90,000 ms ago gives 300
     * - 90 = 210. The value goes negative once that time has passed, and the division truncates,
     * so 1,999 ms counts as 1 second.
     */
    public int getRemainingDuration() {
        int totalSeconds = getSessionDuration() * 60;
        return totalSeconds - (int)((System.currentTimeMillis() - getScanTime()) / 1000);
    }

    public long getScanTime() {
        return scanTime;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public int getTempCode() {
        return tempCode;
    }

    /**
     * Categories 1 and 2 pass the code into a localized resource string. Any other category falls
     * back to a fixed Chinese label with the code padded to at least two digits, so code 7 ends in
     * "07" and code 123 in "123". The context comes through EvdenexIMApp.getInstance(), so that
     * instance has to be available.
     */
    public String getTempName() {
        Context context = EvdenexIMApp.getInstance().getApplicationContext();
        if ( getCodeCategory() == 1) {
            return context.getString(R.string.str_move_car_chat_name, getTempCode());
        } else if (getCodeCategory() == 2) {
            return context.getString(R.string.str_doorbell_chat_name, getTempCode());
        }
        return String.format(Locale.getDefault(), "临时会话%02d", getTempCode());
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFromMall() {
        return isFromMall(getQrCodeId());
    }

    /**
     * equals is called on the constant, so a null id returns false instead of throwing.
     */
    public boolean isFromMall(String qrCodeId) {
        return "from_mall".equals(qrCodeId);
    }

    // set 方法

    public void setCodeCategory(int codeCategory) {
        this.codeCategory = codeCategory;
    }

    public void setQrCodeId(String qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public void setTempCode(int tempCode) {
        this.tempCode = tempCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

}
