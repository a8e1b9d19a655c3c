package com.lorretra.sdk_mrd2019.bean.send;

/**
 * 系统命令，code 为协议中的子命令字节。
 */
public enum SystemEnum {
    version(0x01),
    battery(0x02),
    reset(0x03),
    clearData(0x04),
    brightness(0x05);

    public final int code;

    SystemEnum(int code) {
        this.code = code;
    }
}
