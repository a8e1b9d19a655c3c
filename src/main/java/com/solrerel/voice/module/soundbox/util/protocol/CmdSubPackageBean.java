/*
 * One piece of a split command: a two-byte sequence number and offset, plus its own header,
 * trailer and body.
 */
package com.solrerel.voice.module.soundbox.util.protocol;

public class CmdSubPackageBean {

    //包的序列号
    private byte[] packageId = new byte[2];

    //分包后的位移
    private byte[] offset = new byte[2];

    //包头
    private CmdHeadBean head;

    //结束
    private CmdEndBean end;

    //包的内容
    private byte[] body;
}
