package com.solrerel.voice.module.soundbox.util.protocol;

/**
 * Holds no fields; only its comment describes the frame layout.
 */
public class CmdStructBean {

    /**
     * head 开始符，固定0x11
     * len 2字节
     * 命令情况 1字节 0x55 成功
     * 命令号   1字节
     * end 结束符 固定 0x77
     * checkSum  校验和
     */

}
