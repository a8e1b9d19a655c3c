package com.lorretra.sdk_mrd2019.bean.send;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 推送到手环的一条消息：类型、编号、名称（来电人/应用）与内容。
 */
public class AppPush extends MrdBean {
    private AppPushEnum pushEnum = AppPushEnum.Other;
    private int infoId;
    private String pushName = "";
    private String content = "";

    public AppPushEnum getPushEnum() { return pushEnum; }
    public void setPushEnum(AppPushEnum pushEnum) { this.pushEnum = pushEnum; }
    public int getInfoId() { return infoId; }
    public void setInfoId(int infoId) { this.infoId = infoId; }
    public String getPushName() { return pushName; }
    public void setPushName(String pushName) { this.pushName = pushName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
