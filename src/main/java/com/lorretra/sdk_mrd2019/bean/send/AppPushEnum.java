package com.lorretra.sdk_mrd2019.bean.send;

/**
 * 推送到手环的消息类型，code 为协议中的类型字节。
 */
public enum AppPushEnum {
    callPhone(0x01),
    AnswerPhone(0x02),
    HangUpPhone(0x03),
    SMS(0x04),
    WeChat(0x05),
    QQ(0x06),
    FaceBook(0x07),
    Twitter(0x08),
    Ins(0x09),
    Viber(0x0A),
    Other(0x0F);

    public final int code;

    AppPushEnum(int code) {
        this.code = code;
    }
}
