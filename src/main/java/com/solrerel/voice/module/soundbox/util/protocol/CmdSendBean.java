/*
 * Outgoing command made of a header, a trailer, body bytes and a two-byte body length.
 */
package com.solrerel.voice.module.soundbox.util.protocol;

public class CmdSendBean {

    private CmdHeadBean head;

    private CmdEndBean end;

    private byte[] body;
    private byte[] bodyLen = new byte[2];

}
