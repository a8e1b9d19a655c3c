/*
 * Reassembles text messages that arrive in numbered parts. A part numbered 1 starts a builder
 * keyed by session id, later parts append their payload bytes, and a part whose top four bits are
 * 0xf ends the message and reports it to the listener. The map and the incomplete list are static,
 * so all instances share one state.
 */
package com.solrerel.voice.network;

import com.google.protobuf.ByteString;
import com.solrerel.voice.network.Payload.EvdenexMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextMsgQueue {

  public void setOnTextMsgListener(OnTextMsgListener onTextMsgListener) {
    this.onTextMsgListener = onTextMsgListener;
  }

  public interface OnTextMsgListener {
    void onTextMsgReceivedFinished(boolean valid, String sessionId);

    void onTextMsg(EvdenexMsg file);

  }


  /**
   * Builders for sessions whose first part has been seen, keyed by session id.
   */
  private static final Map<String, EvdenexMsg.Builder> mMsgMap = new HashMap<>();
  /**
   * Sessions whose later parts arrived with no first part; their final part is reported as not
   * valid.
   */
  private static final List<String> mIncompleteMsgList = new ArrayList<>();
  private OnTextMsgListener onTextMsgListener;

  public void pushTextMessage(EvdenexMsg msg) {
    if (msg == null) {
      return;
    }
    String sessionId = msg.getSessionId();
    if (1 == msg.getPartNumber()) {
      EvdenexMsg.Builder builder = EvdenexMsg.newBuilder(msg);
      mMsgMap.put(sessionId, builder);
    } else {
      boolean containsKey = mMsgMap.containsKey(sessionId);
      if (containsKey) {
        EvdenexMsg.Builder builder = mMsgMap.get(sessionId);
        byte[] payloadBytes;
        payloadBytes = builder.getPayloadBytes().toByteArray();
        builder.setPayloadBytes(
                ByteString.copyFrom(concat(payloadBytes, msg.getPayloadBytes().toByteArray())));
        mMsgMap.put(sessionId, builder);
      }
      // the top four bits of the part number equal 0xf on the last part
      if (15 == (msg.getPartNumber() >> 28 & 0xf)) {
      } else {
        if (!containsKey && !mIncompleteMsgList.contains(sessionId)) {
          mIncompleteMsgList.add(sessionId);
        }
      }
      // Example: part number 0xF0000003 shifted right by 28 with sign extension gives 0xFFFFFFFF,
      // and masking with 0xf leaves 15, so this is the last part. Its bytes were already appended
      // above.
      if (15 == (msg.getPartNumber() >> 28 & 0xf)) {
        if (containsKey) {
          EvdenexMsg.Builder builder = mMsgMap.get(sessionId);
          if (onTextMsgListener != null) {
            onTextMsgListener.onTextMsg(builder.build());
            // Finished is not reported for ToOwnOther targets, though the message itself still is.
            if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther) {
              onTextMsgListener.onTextMsgReceivedFinished(true, sessionId);
            }
          }
          mMsgMap.remove(sessionId);
        } else if (mIncompleteMsgList.contains(sessionId)) {
          if (onTextMsgListener != null) {
            if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther) {
              onTextMsgListener.onTextMsgReceivedFinished(false, sessionId);
            }
          }
          mIncompleteMsgList.remove(sessionId);
        } else {
          // A last part with no stored start and no incomplete record is delivered on its own as a
          // complete message.
          if (onTextMsgListener != null) {
            onTextMsgListener.onTextMsg(EvdenexMsg.newBuilder(msg).build());
            if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther) {
              onTextMsgListener.onTextMsgReceivedFinished(true, sessionId);
            }
          }
        }
      }
    }
  }

  private byte[] concat(byte[] first, byte[] second) {
    // Example: a 3-byte first and a 2-byte second give a 5-byte array with second starting at
    // index 3.
    byte[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }
}
