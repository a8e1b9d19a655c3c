/*
 * Header fields of a command frame: a start byte fixed at 0x11, a two-byte length, a status byte
 * and a command code.
 */
package com.solrerel.voice.module.soundbox.util.protocol;

public class CmdHeadBean {

    //start
    private byte head = 0x11;

    //开始字节长度
    private byte[] len = new byte[2];

    //命令信息
    private byte cmdInfo;

    //命令号
    private byte cmdCode;


}
