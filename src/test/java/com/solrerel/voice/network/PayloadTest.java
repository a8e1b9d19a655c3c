package com.solrerel.voice.network;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class PayloadTest {

    @Test
    public void messageRoundTripsThroughItsBytes() throws Exception {
        GUID session = GUID.randomGUID();
        byte[] body = "你好, hello".getBytes(StandardCharsets.UTF_8);
        Payload.EvdenexMsg msg = Payload.EvdenexMsg.newBuilder()
                .setSourceId(10001L).setSourceDeviceId(-2L).setSourceGroupId(30003L)
                .setTargetType(Payload.EvdenexMsg.TargetType.ToGroup).setIsNRT(true)
                .setTargetId(Long.MAX_VALUE).setTargetDeviceId(40004L)
                .setSessionIdLeast(session.getLeast()).setSessionIdMost(session.getMost())
                .setPartNumber(3).setTimeStamp(1700000000123L)
                .setPayloadType(Payload.EvdenexMsg.PayloadType.Text).setPayloadLen(body.length)
                .setPayloadBytes(ByteString.copyFrom(body)).setIsPrivileged(true)
                .build();

        Payload.EvdenexMsg back = Payload.EvdenexMsg.parseFrom(msg.toByteArray());

        assertEquals(msg, back);
        assertEquals(-2L, back.getSourceDeviceId());
        assertEquals(Payload.EvdenexMsg.TargetType.ToGroup, back.getTargetType());
        assertEquals(Payload.EvdenexMsg.PayloadType.Text, back.getPayloadType());
        assertEquals("你好, hello", back.getPayloadBytes().toStringUtf8());
        assertEquals(session.toString(), back.getSessionId());
        assertEquals(session, GUID.fromString(back.getSessionId()));
    }

    @Test
    public void unknownTypeNumberReadsAsUnrecognized() throws Exception {
        Payload.EvdenexMsg msg = Payload.EvdenexMsg.newBuilder().setPayloadTypeValue(99).build();
        Payload.EvdenexMsg back = Payload.EvdenexMsg.parseFrom(msg.toByteArray());
        assertEquals(99, back.getPayloadTypeValue());
        assertEquals(Payload.EvdenexMsg.PayloadType.UNRECOGNIZED, back.getPayloadType());
    }
}
