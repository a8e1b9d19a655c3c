package com.solrerel.voice.module.soundbox.util.protocol;

/**
 *
 * cmd尾包的数据结构
 */

public class CmdEndBean {

    //结束
    private byte end = 0x77;

    //校验和
    private byte[] checkSum = new byte[2];


}
