package com.solrerel.voice.network;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the EvdenexMsg message and its file descriptor. The private constructor keeps the class
 * from being instantiated.
 */
public final class Payload {
  private Payload() {}
  /**
   * No extensions are declared, so there is nothing to register.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast selects the ExtensionRegistryLite overload. Without it this call would resolve to
    // this same method and recurse until the stack overflows.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Read accessors shared by EvdenexMsg and its Builder, so reading code can take either one.
   */
  public interface EvdenexMsgOrBuilder extends
      // @@protoc_insertion_point(interface_extends:com.solrerel.voice.network.EvdenexMsg)
      MessageOrBuilder {

    /**
     * <code>fixed64 sourceId = 1;</code>
     * @return The sourceId.
     */
    long getSourceId();

    /**
     * <code>fixed64 sourceDeviceId = 2;</code>
     * @return The sourceDeviceId.
     */
    long getSourceDeviceId();

    /**
     * <code>fixed64 sourceGroupId = 3;</code>
     * @return The sourceGroupId.
     */
    long getSourceGroupId();

    /**
     * <pre>
     *用户类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
     * @return The enum numeric value on the wire for targetType.
     */
    int getTargetTypeValue();

    /**
     * <pre>
     *用户类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
     * @return The targetType.
     */
    EvdenexMsg.TargetType getTargetType();

    /**
     * <pre>
     *类型
     *
     *消息特征
     * </pre>
     *
     * <code>bool isNRT = 5;</code>
     * @return The isNRT.
     */
    boolean getIsNRT();

    /**
     * <code>fixed64 targetId = 6;</code>
     * @return The targetId.
     */
    long getTargetId();

    /**
     * <code>fixed64 targetDeviceId = 7;</code>
     * @return The targetDeviceId.
     */
    long getTargetDeviceId();

    /**
     * <pre>
     *消息包唯一序列号
     * </pre>
     *
     * <code>fixed64 sessionIdLeast = 8;</code>
     * @return The sessionIdLeast.
     */
    long getSessionIdLeast();

    /**
     * <code>fixed64 sessionIdMost = 9;</code>
     * @return The sessionIdMost.
     */
    long getSessionIdMost();

    /**
     * <pre>
     *所属组号
     * </pre>
     *
     * <code>uint32 partNumber = 10;</code>
     * @return The partNumber.
     */
    int getPartNumber();

    /**
     * <pre>
     *此消息包生成时间
     * </pre>
     *
     * <code>fixed64 timeStamp = 11;</code>
     * @return The timeStamp.
     */
    long getTimeStamp();

    /**
     * <pre>
     *packet类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
     * @return The enum numeric value on the wire for payloadType.
     */
    int getPayloadTypeValue();

    /**
     * <pre>
     *packet类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
     * @return The payloadType.
     */
    EvdenexMsg.PayloadType getPayloadType();

    /**
     * <pre>
     *数据
     * </pre>
     *
     * <code>uint32 payloadLen = 13;</code>
     * @return The payloadLen.
     */
    int getPayloadLen();

    /**
     * <code>bytes payloadBytes = 14;</code>
     * @return The payloadBytes.
     */
    ByteString getPayloadBytes();

    /**
     * <code>bool isPrivileged = 15;</code>
     * @return The isPrivileged.
     */
    boolean getIsPrivileged();
  }
  /**
   * <pre>
   *网络消息体
   * </pre>
   *
   * Protobuf type {@code com.solrerel.voice.network.EvdenexMsg}
   */
  public  static final class EvdenexMsg extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.solrerel.voice.network.EvdenexMsg)
      EvdenexMsgOrBuilder {
  /**
   * Marks ints meant to hold one of the SKIP_TYPE_ constants below. Nothing in this class enforces
   * it.
   */
  @interface SkipType {}

public static final int SKIP_TYPE_NONE = 0;

public static final int SKIP_TYPE_SKIP = 1;

public static final int SKIP_TYPE_FINISH = 2;
/**
 * autoPlay, writeToBle and skipType live only on this object. writeTo, getSerializedSize, equals,
 * hashCode, buildPartial and mergeFrom never read or copy them. A parsed message, or one produced
 * by toBuilder().build() or a merge, starts again with false, false and SKIP_TYPE_NONE. They are
 * also the only fields here that can change after the message is built.
 */
private boolean autoPlay;
private boolean writeToBle;
private int skipType = SKIP_TYPE_NONE;
public boolean isAutoPlay() {
  return autoPlay;
}

public void setAutoPlay(boolean autoPlay) {
  this.autoPlay = autoPlay;
}

public boolean isWriteToBle() {
  return writeToBle;
}

public void setWriteToBle(boolean writeToBle) {
  this.writeToBle = writeToBle;
}

public int getSkipType() {
  return skipType;
}

/**
 * Any int is accepted; there is no check against the three constants.
 */
public void setSkipType(int skipType) {
  this.skipType = skipType;
}

/**
 * Builds the session id string from fields 8 and 9 on every call; nothing is cached.
 */
public String getSessionId() {
  long sessionIdLeast = getSessionIdLeast();
  long sessionIdMost = getSessionIdMost();
  // The least half is passed first and the most half second; swapping them gives a different id.
  // Both halves read 0 when fields 8 and 9 were never set, and that pair is passed on unchanged.
  GUID guid = GUID.fromValue(sessionIdLeast, sessionIdMost);
  String sessionId = guid.toString();
  return sessionId;
}

private static final long serialVersionUID = 0L;
    // Use EvdenexMsg.newBuilder() to construct.
    private EvdenexMsg(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Every field starts at its default. Used for DEFAULT_INSTANCE and as the starting point of
     * the parsing constructor.
     */
    private EvdenexMsg() {
      sourceId_ = 0L;
      sourceDeviceId_ = 0L;
      sourceGroupId_ = 0L;
      targetType_ = 0;
      isNRT_ = false;
      targetId_ = 0L;
      targetDeviceId_ = 0L;
      sessionIdLeast_ = 0L;
      sessionIdMost_ = 0L;
      partNumber_ = 0;
      timeStamp_ = 0L;
      payloadType_ = 0;
      payloadLen_ = 0;
      payloadBytes_ = com.google.protobuf.ByteString.EMPTY;
      isPrivileged_ = false;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      // This always returns an empty set. The parser skips unknown tags without keeping them, and
      // Builder.setUnknownFields and mergeUnknownFields ignore their argument. Fields this class
      // does not know are therefore dropped when a message is parsed and written again.
      return UnknownFieldSet.getDefaultInstance();
    }
    private EvdenexMsg(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults are set first, so any field missing from the input keeps its default value.
      this();
      try {
        boolean done = false;
        // Each case overwrites the field. If a field number appears twice in the input, the later
        // value wins.
        while (!done) {
          // A tag is (field number << 3) | wire type. readTag returns 0 at the end of input, which
          // ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 9 = (1 << 3) | 1, meaning field 1 in the 8-byte fixed64 wire type. Tags 17, 25, 49,
            // 57, 65, 73 and 89 follow the same pattern for fields 2, 3, 6, 7, 8, 9 and 11.
            case 9: {
              sourceId_ = input.readFixed64();
              break;
            }
            case 17: {
              sourceDeviceId_ = input.readFixed64();
              break;
            }
            case 25: {
              sourceGroupId_ = input.readFixed64();
              break;
            }
            // 32 = (4 << 3) | 0, a varint. The raw number is kept even when TargetType has no
            // constant for it. In that case getTargetType reports UNRECOGNIZED, while
            // getTargetTypeValue, equals and writeTo still carry the original number.
            case 32: {
              int rawValue = input.readEnum();
              targetType_ = rawValue;
              break;
            }
            case 40: {

              isNRT_ = input.readBool();
              break;
            }
            case 49: {

              targetId_ = input.readFixed64();
              break;
            }
            case 57: {

              targetDeviceId_ = input.readFixed64();
              break;
            }
            case 65: {

              sessionIdLeast_ = input.readFixed64();
              break;
            }
            case 73: {

              sessionIdMost_ = input.readFixed64();
              break;
            }
            // A uint32 lands in a Java int, so values above 2147483647 read back as negative. For
            // example, 3000000000 becomes -1294967296. writeUInt32 sends the same 32 bits back
            // out.
            case 80: {

              partNumber_ = input.readUInt32();
              break;
            }
            case 89: {

              timeStamp_ = input.readFixed64();
              break;
            }
            case 96: {
              int rawValue = input.readEnum();

              payloadType_ = rawValue;
              break;
            }
            case 104: {

              payloadLen_ = input.readUInt32();
              break;
            }
            // 114 = (14 << 3) | 2, length-delimited. readBytes reads a length prefix and then that
            // many bytes. Nothing here compares payloadLen (field 13) with the size of these
            // bytes.
            case 114: {

              payloadBytes_ = input.readBytes();
              break;
            }
            case 120: {

              isPrivileged_ = input.readBool();
              break;
            }
            // For any other tag, skipField consumes and discards the field. It returns false only
            // on an end-group tag, which also ends the loop.
            default: {
              if (!input.skipField(tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly filled message rides along on the exception, so a caller can still reach the
        // fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped, so this constructor only ever throws
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // This runs on success and on failure alike. The message has no extension fields, so it
        // changes no field declared here.
        makeExtensionsImmutable();
      }
    }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return Payload.internal_static_com_solrerel_voice_network_EvdenexMsg_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Payload.internal_static_com_solrerel_voice_network_EvdenexMsg_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            EvdenexMsg.class, Builder.class);
  }
  /**
   * <pre>
   *用户类型
   * </pre>
   *
   * Protobuf enum {@code com.solrerel.voice.network.EvdenexMsg.TargetType}
   */
  public enum TargetType
      implements ProtocolMessageEnum {
    /**
     * <code>ToNone = 0;</code>
     */
    ToNone(0),
    /**
     * <code>ToUser = 1;</code>
     */
    ToUser(1),
    /**
     * <code>ToGroup = 2;</code>
     */
    ToGroup(2),
    /**
     * <code>ToServer = 3;</code>
     */
    ToServer(3),
    /**
     * <pre>
     *来自服务器
     * </pre>
     *
     * <code>ToClient = 4;</code>
     */
    ToClient(4),
    /**
     * <pre>
     *APP自环查看详情
     * </pre>
     *
     * <code>ToOwnOther = 5;</code>
     */
    ToOwnOther(5),
    /**
     * <code>ToAnonymous = 6;</code>
     */
    ToAnonymous(6),
    /**
     * <code>ToNonFriendBusiness = 7;</code>
     */
    ToNonFriendBusiness(7),
    /**
     * UNRECOGNIZED stands for any wire number without a constant. It must stay last, so that the
     * ordinal of each real constant equals its index in the enum descriptor.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>ToNone = 0;</code>
     */
    public static final int ToNone_VALUE = 0;
    /**
     * <code>ToUser = 1;</code>
     */
    public static final int ToUser_VALUE = 1;
    /**
     * <code>ToGroup = 2;</code>
     */
    public static final int ToGroup_VALUE = 2;
    /**
     * <code>ToServer = 3;</code>
     */
    public static final int ToServer_VALUE = 3;
    /**
     * <pre>
     *来自服务器
     * </pre>
     *
     * <code>ToClient = 4;</code>
     */
    public static final int ToClient_VALUE = 4;
    /**
     * <pre>
     *APP自环查看详情
     * </pre>
     *
     * <code>ToOwnOther = 5;</code>
     */
    public static final int ToOwnOther_VALUE = 5;
    /**
     * <code>ToAnonymous = 6;</code>
     */
    public static final int ToAnonymous_VALUE = 6;
    /**
     * <code>ToNonFriendBusiness = 7;</code>
     */
    public static final int ToNonFriendBusiness_VALUE = 7;


    public final int getNumber() {
      // UNRECOGNIZED has no wire number. Passing it to setTargetType ends up here and throws.
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static TargetType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static TargetType forNumber(int value) {
      // Numbers outside 0 to 7 return null. The message getters turn that null into UNRECOGNIZED.
      switch (value) {
        case 0: return ToNone;
        case 1: return ToUser;
        case 2: return ToGroup;
        case 3: return ToServer;
        case 4: return ToClient;
        case 5: return ToOwnOther;
        case 6: return ToAnonymous;
        case 7: return ToNonFriendBusiness;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<TargetType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * This lookup map gives the same answer as forNumber, including null for unknown numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        TargetType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<TargetType>() {
            public TargetType findValueByNumber(int number) {
              return TargetType.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // The ordinal is used as the descriptor index. This works only while the constants are
      // declared in the same order as in the descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 0 works because TargetType is the first enum declared inside EvdenexMsg. PayloadType
      // is index 1.
      return EvdenexMsg.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * values() returns a new array on every call, so it is read once here.
     */
    private static final TargetType[] VALUES = values();

    public static TargetType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Index -1 marks a descriptor for a number this enum does not define.
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      // Declaration order and descriptor order match, so the index picks the right constant.
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private TargetType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.solrerel.voice.network.EvdenexMsg.TargetType)
  }

  /**
   * Protobuf enum {@code com.solrerel.voice.network.EvdenexMsg.PayloadType}
   */
  public enum PayloadType
      implements ProtocolMessageEnum {
    /**
     * <pre>
     * 未知
     * </pre>
     *
     * <code>Unknow = 0;</code>
     */
    Unknow(0),
    /**
     * <pre>
     *以下为GMC客户端
     *上行
     * </pre>
     *
     * <code>ClientReply = 1;</code>
     */
    ClientReply(1),
    /**
     * <pre>
     *下行
     * </pre>
     *
     * <code>ServerReply = 2;</code>
     */
    ServerReply(2),
    /**
     * <pre>
     *通知
     * </pre>
     *
     * <code>Notice = 3;</code>
     */
    Notice(3),
    /**
     * <pre>
     *文本
     * </pre>
     *
     * <code>Text = 4;</code>
     */
    Text(4),
    /**
     * <pre>
     *@人
     * </pre>
     *
     * <code>TextAt = 5;</code>
     */
    TextAt(5),
    /**
     * <pre>
     *语音
     * </pre>
     *
     * <code>Audio = 6;</code>
     */
    Audio(6),
    /**
     * <pre>
     *视频
     * </pre>
     *
     * <code>Video = 7;</code>
     */
    Video(7),
    /**
     * <pre>
     *个人SOS，SOSTarget为群组 或 特定用户
     * </pre>
     *
     * <code>SOS = 8;</code>
     */
    SOS(8),
    /**
     * <pre>
     *SOS响应回复
     * </pre>
     *
     * <code>SOSReply = 9;</code>
     */
    SOSReply(9),
    /**
     * <pre>
     *提前输入SOS指示
     * </pre>
     *
     * <code>EarlySOSState = 10;</code>
     */
    EarlySOSState(10),
    /**
     * <pre>
     *提前输入SOS回复
     * </pre>
     *
     * <code>EarlySOSReply = 11;</code>
     */
    EarlySOSReply(11),
    /**
     * <pre>
     *提前输入SOS位置点
     * </pre>
     *
     * <code>EarlySOSPoint = 12;</code>
     */
    EarlySOSPoint(12),
    /**
     * <pre>
     *请求历史消息 --对应Part群组
     * </pre>
     *
     * <code>RequestHistory = 13;</code>
     */
    RequestHistory(13),
    /**
     * <pre>
     *位置点
     * </pre>
     *
     * <code>LocationPoint = 14;</code>
     */
    LocationPoint(14),
    /**
     * <pre>
     *活跃组
     * </pre>
     *
     * <code>ActiveGroup = 15;</code>
     */
    ActiveGroup(15),
    /**
     * <pre>
     *空 寻到回证实消息
     * </pre>
     *
     * <code>BlankMsgOnlySessionId = 16;</code>
     */
    BlankMsgOnlySessionId(16),
    /**
     * <pre>
     *请求历史消息 --不指定组,携带源设备ID targetDeviceId
     * </pre>
     *
     * <code>RequestHistoryWithDev = 17;</code>
     */
    RequestHistoryWithDev(17),
    /**
     * <code>ServerReplyMessageLost = 18;</code>
     */
    ServerReplyMessageLost(18),
    /**
     * <pre>
     *以下为自定义消息类型
     * </pre>
     *
     * <code>NameCard = 30;</code>
     */
    NameCard(30),
    /**
     * <pre>
     *共享授权码
     * </pre>
     *
     * <code>SharedLicensing = 41;</code>
     */
    SharedLicensing(41),
    /**
     * <pre>
     *采用json的非文字消息
     * </pre>
     *
     * <code>Picture = 51;</code>
     */
    Picture(51),
    /**
     * <code>ArriveFlag = 61;</code>
     */
    ArriveFlag(61),
    /**
     * <code>HwTTSFile = 71;</code>
     */
    HwTTSFile(71),
    /**
     * <pre>
     *查询用户或群成员在线状态
     * </pre>
     *
     * <code>OnlineStatusRequest = 81;</code>
     */
    OnlineStatusRequest(81),
    /**
     * <pre>
     *扫码请求（小程序码）
     * </pre>
     *
     * <code>WeChatAppletRequest = 91;</code>
     */
    WeChatAppletRequest(91),
    /**
     * <pre>
     *扫码请求的应答
     * </pre>
     *
     * <code>WeChatAppletAck = 92;</code>
     */
    WeChatAppletAck(92),
    /**
     * <pre>
     *超链接消息
     * </pre>
     *
     * <code>HypertextLink = 31;</code>
     */
    HypertextLink(31),
    /**
     * Same rule as TargetType: UNRECOGNIZED must stay the last constant.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <pre>
     * 未知
     * </pre>
     *
     * <code>Unknow = 0;</code>
     */
    public static final int Unknow_VALUE = 0;
    /**
     * <pre>
     *以下为GMC客户端
     *上行
     * </pre>
     *
     * <code>ClientReply = 1;</code>
     */
    public static final int ClientReply_VALUE = 1;
    /**
     * <pre>
     *下行
     * </pre>
     *
     * <code>ServerReply = 2;</code>
     */
    public static final int ServerReply_VALUE = 2;
    /**
     * <pre>
     *通知
     * </pre>
     *
     * <code>Notice = 3;</code>
     */
    public static final int Notice_VALUE = 3;
    /**
     * <pre>
     *文本
     * </pre>
     *
     * <code>Text = 4;</code>
     */
    public static final int Text_VALUE = 4;
    /**
     * <pre>
     *@人
     * </pre>
     *
     * <code>TextAt = 5;</code>
     */
    public static final int TextAt_VALUE = 5;
    /**
     * <pre>
     *语音
     * </pre>
     *
     * <code>Audio = 6;</code>
     */
    public static final int Audio_VALUE = 6;
    /**
     * <pre>
     *视频
     * </pre>
     *
     * <code>Video = 7;</code>
     */
    public static final int Video_VALUE = 7;
    /**
     * <pre>
     *个人SOS，SOSTarget为群组 或 特定用户
     * </pre>
     *
     * <code>SOS = 8;</code>
     */
    public static final int SOS_VALUE = 8;
    /**
     * <pre>
     *SOS响应回复
     * </pre>
     *
     * <code>SOSReply = 9;</code>
     */
    public static final int SOSReply_VALUE = 9;
    /**
     * <pre>
     *提前输入SOS指示
     * </pre>
     *
     * <code>EarlySOSState = 10;</code>
     */
    public static final int EarlySOSState_VALUE = 10;
    /**
     * <pre>
     *提前输入SOS回复
     * </pre>
     *
     * <code>EarlySOSReply = 11;</code>
     */
    public static final int EarlySOSReply_VALUE = 11;
    /**
     * <pre>
     *提前输入SOS位置点
     * </pre>
     *
     * <code>EarlySOSPoint = 12;</code>
     */
    public static final int EarlySOSPoint_VALUE = 12;
    /**
     * <pre>
     *请求历史消息 --对应Part群组
     * </pre>
     *
     * <code>RequestHistory = 13;</code>
     */
    public static final int RequestHistory_VALUE = 13;
    /**
     * <pre>
     *位置点
     * </pre>
     *
     * <code>LocationPoint = 14;</code>
     */
    public static final int LocationPoint_VALUE = 14;
    /**
     * <pre>
     *活跃组
     * </pre>
     *
     * <code>ActiveGroup = 15;</code>
     */
    public static final int ActiveGroup_VALUE = 15;
    /**
     * <pre>
     *空 寻到回证实消息
     * </pre>
     *
     * <code>BlankMsgOnlySessionId = 16;</code>
     */
    public static final int BlankMsgOnlySessionId_VALUE = 16;
    /**
     * <pre>
     *请求历史消息 --不指定组,携带源设备ID targetDeviceId
     * </pre>
     *
     * <code>RequestHistoryWithDev = 17;</code>
     */
    public static final int RequestHistoryWithDev_VALUE = 17;
    /**
     * <code>ServerReplyMessageLost = 18;</code>
     */
    public static final int ServerReplyMessageLost_VALUE = 18;
    /**
     * <pre>
     *以下为自定义消息类型
     * </pre>
     *
     * <code>NameCard = 30;</code>
     */
    public static final int NameCard_VALUE = 30;
    /**
     * <pre>
     *共享授权码
     * </pre>
     *
     * <code>SharedLicensing = 41;</code>
     */
    public static final int SharedLicensing_VALUE = 41;
    /**
     * <pre>
     *采用json的非文字消息
     * </pre>
     *
     * <code>Picture = 51;</code>
     */
    public static final int Picture_VALUE = 51;
    /**
     * <code>ArriveFlag = 61;</code>
     */
    public static final int ArriveFlag_VALUE = 61;
    /**
     * <code>HwTTSFile = 71;</code>
     */
    public static final int HwTTSFile_VALUE = 71;
    /**
     * <code>OnlineStatusRequest = 81;</code>
     */
    public static final int OnlineStatusRequest_VALUE = 81;
    /**
     * <code>WeChatAppletRequest = 91;</code>
     */
    public static final int WeChatAppletRequest_VALUE = 91;
    /**
     * <code>WeChatAppletAck = 92;</code>
     */
    public static final int WeChatAppletAck_VALUE = 92;
    /**
     * <code>HypertextLink = 31;</code>
     */
    public static final int HypertextLink_VALUE = 31;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static PayloadType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static PayloadType forNumber(int value) {
      // The numbers are not contiguous: any number without a case returns null. For example, 20
      // gives null, and getPayloadType then reports UNRECOGNIZED.
      switch (value) {
        case 0: return Unknow;
        case 1: return ClientReply;
        case 2: return ServerReply;
        case 3: return Notice;
        case 4: return Text;
        case 5: return TextAt;
        case 6: return Audio;
        case 7: return Video;
        case 8: return SOS;
        case 9: return SOSReply;
        case 10: return EarlySOSState;
        case 11: return EarlySOSReply;
        case 12: return EarlySOSPoint;
        case 13: return RequestHistory;
        case 14: return LocationPoint;
        case 15: return ActiveGroup;
        case 16: return BlankMsgOnlySessionId;
        case 17: return RequestHistoryWithDev;
        case 18: return ServerReplyMessageLost;
        case 30: return NameCard;
        case 41: return SharedLicensing;
        case 51: return Picture;
        case 61: return ArriveFlag;
        case 71: return HwTTSFile;
        case 81: return OnlineStatusRequest;
        case 91: return WeChatAppletRequest;
        case 92: return WeChatAppletAck;
        case 31: return HypertextLink;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<PayloadType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        PayloadType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<PayloadType>() {
            public PayloadType findValueByNumber(int number) {
              return PayloadType.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 1, because PayloadType is declared after TargetType in EvdenexMsg.
      return EvdenexMsg.getDescriptor().getEnumTypes().get(1);
    }

    private static final PayloadType[] VALUES = values();

    public static PayloadType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private PayloadType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.solrerel.voice.network.EvdenexMsg.PayloadType)
  }

  /**
   * The field-number constants also feed hashCode, so two fields holding the same value still hash
   * differently.
   */
  public static final int SOURCEID_FIELD_NUMBER = 1;
    private long sourceId_;
    /**
     * <code>fixed64 sourceId = 1;</code>
     * @return The sourceId.
     */
    @Override
    public long getSourceId() {
      return sourceId_;
    }

    public static final int SOURCEDEVICEID_FIELD_NUMBER = 2;
    private long sourceDeviceId_;
    /**
     * <code>fixed64 sourceDeviceId = 2;</code>
     * @return The sourceDeviceId.
     */
    @Override
    public long getSourceDeviceId() {
      return sourceDeviceId_;
    }

    public static final int SOURCEGROUPID_FIELD_NUMBER = 3;
    private long sourceGroupId_;
    /**
     * <code>fixed64 sourceGroupId = 3;</code>
     * @return The sourceGroupId.
     */
    @Override
    public long getSourceGroupId() {
      return sourceGroupId_;
    }

    public static final int TARGETTYPE_FIELD_NUMBER = 4;
    private int targetType_;
    /**
     * <pre>
     *用户类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
     * @return The enum numeric value on the wire for targetType.
     */
    @Override public int getTargetTypeValue() {
      return targetType_;
    }
    /**
     * <pre>
     *用户类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
     * @return The targetType.
     */
    @Override public TargetType getTargetType() {
      @SuppressWarnings("deprecation")
      TargetType result = TargetType.valueOf(targetType_);
      // The deprecated valueOf(int) behaves the same as forNumber. Mapping null to UNRECOGNIZED
      // means this getter never returns null.
      return result == null ? TargetType.UNRECOGNIZED : result;
    }

    public static final int ISNRT_FIELD_NUMBER = 5;
    private boolean isNRT_;
    /**
     * <pre>
     *类型
     *
     *消息特征
     * </pre>
     *
     * <code>bool isNRT = 5;</code>
     * @return The isNRT.
     */
    @Override
    public boolean getIsNRT() {
      return isNRT_;
    }

    public static final int TARGETID_FIELD_NUMBER = 6;
    private long targetId_;
    /**
     * <code>fixed64 targetId = 6;</code>
     * @return The targetId.
     */
    @Override
    public long getTargetId() {
      return targetId_;
    }

    public static final int TARGETDEVICEID_FIELD_NUMBER = 7;
    private long targetDeviceId_;
    /**
     * <code>fixed64 targetDeviceId = 7;</code>
     * @return The targetDeviceId.
     */
    @Override
    public long getTargetDeviceId() {
      return targetDeviceId_;
    }

    public static final int SESSIONIDLEAST_FIELD_NUMBER = 8;
    private long sessionIdLeast_;
    /**
     * <pre>
     *消息包唯一序列号
     * </pre>
     *
     * <code>fixed64 sessionIdLeast = 8;</code>
     * @return The sessionIdLeast.
     */
    @Override
    public long getSessionIdLeast() {
      return sessionIdLeast_;
    }

    public static final int SESSIONIDMOST_FIELD_NUMBER = 9;
    private long sessionIdMost_;
    /**
     * <code>fixed64 sessionIdMost = 9;</code>
     * @return The sessionIdMost.
     */
    @Override
    public long getSessionIdMost() {
      return sessionIdMost_;
    }

    public static final int PARTNUMBER_FIELD_NUMBER = 10;
    private int partNumber_;
    /**
     * <pre>
     *所属组号
     * </pre>
     *
     * <code>uint32 partNumber = 10;</code>
     * @return The partNumber.
     */
    @Override
    public int getPartNumber() {
      return partNumber_;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 11;
    private long timeStamp_;
    /**
     * <pre>
     *此消息包生成时间
     * </pre>
     *
     * <code>fixed64 timeStamp = 11;</code>
     * @return The timeStamp.
     */
    @Override
    public long getTimeStamp() {
      return timeStamp_;
    }

    public static final int PAYLOADTYPE_FIELD_NUMBER = 12;
    private int payloadType_;
    /**
     * <pre>
     *packet类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
     * @return The enum numeric value on the wire for payloadType.
     */
    @Override public int getPayloadTypeValue() {
      return payloadType_;
    }
    /**
     * <pre>
     *packet类型
     * </pre>
     *
     * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
     * @return The payloadType.
     */
    @Override public PayloadType getPayloadType() {
      @SuppressWarnings("deprecation")
      PayloadType result = PayloadType.valueOf(payloadType_);
      // An unknown payloadType number becomes UNRECOGNIZED rather than null. getPayloadTypeValue
      // still returns the raw number.
      return result == null ? PayloadType.UNRECOGNIZED : result;
    }

    public static final int PAYLOADLEN_FIELD_NUMBER = 13;
    private int payloadLen_;
    /**
     * <pre>
     *数据
     * </pre>
     *
     * <code>uint32 payloadLen = 13;</code>
     * @return The payloadLen.
     */
    @Override
    public int getPayloadLen() {
      return payloadLen_;
    }

    public static final int PAYLOADBYTES_FIELD_NUMBER = 14;
    private ByteString payloadBytes_;
    /**
     * <code>bytes payloadBytes = 14;</code>
     * @return The payloadBytes.
     */
    @Override
    public ByteString getPayloadBytes() {
      return payloadBytes_;
    }

    public static final int ISPRIVILEGED_FIELD_NUMBER = 15;
    private boolean isPrivileged_;
    /**
     * <code>bool isPrivileged = 15;</code>
     * @return The isPrivileged.
     */
    @Override
    public boolean getIsPrivileged() {
      return isPrivileged_;
    }

    /**
     * -1 means not yet checked, 1 means initialized, 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // No field is required, so the answer is always true and is cached after the first call.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // A field equal to its default (0, false, ToNone, Unknow or empty bytes) is never written. A
      // reader therefore cannot tell a sent default from an absent field. Fields go out in
      // ascending field-number order.
      if (sourceId_ != 0L) {
        output.writeFixed64(1, sourceId_);
      }
      if (sourceDeviceId_ != 0L) {
        output.writeFixed64(2, sourceDeviceId_);
      }
      if (sourceGroupId_ != 0L) {
        output.writeFixed64(3, sourceGroupId_);
      }
      // This compares the raw number, so an unknown targetType number other than 0 is still
      // written unchanged.
      if (targetType_ != TargetType.ToNone.getNumber()) {
        output.writeEnum(4, targetType_);
      }
      if (isNRT_ != false) {
        output.writeBool(5, isNRT_);
      }
      if (targetId_ != 0L) {
        output.writeFixed64(6, targetId_);
      }
      if (targetDeviceId_ != 0L) {
        output.writeFixed64(7, targetDeviceId_);
      }
      if (sessionIdLeast_ != 0L) {
        output.writeFixed64(8, sessionIdLeast_);
      }
      if (sessionIdMost_ != 0L) {
        output.writeFixed64(9, sessionIdMost_);
      }
      if (partNumber_ != 0) {
        output.writeUInt32(10, partNumber_);
      }
      if (timeStamp_ != 0L) {
        output.writeFixed64(11, timeStamp_);
      }
      if (payloadType_ != PayloadType.Unknow.getNumber()) {
        output.writeEnum(12, payloadType_);
      }
      if (payloadLen_ != 0) {
        output.writeUInt32(13, payloadLen_);
      }
      if (!payloadBytes_.isEmpty()) {
        output.writeBytes(14, payloadBytes_);
      }
      if (isPrivileged_ != false) {
        output.writeBool(15, isPrivileged_);
      }
    }

    @Override
    public int getSerializedSize() {
      // -1 means the size has not been computed yet. The serialized fields never change after
      // build, so the cached size stays valid. The three local flags are not part of it.
      int size = memoizedSize;
      if (size != -1) return size;

      // Each condition here must match writeTo exactly, or the computed size will disagree with
      // the bytes written.
      size = 0;
      if (sourceId_ != 0L) {
        // A fixed64 field costs one tag byte plus 8 value bytes, e.g. 9 bytes for field 1. A true
        // isPrivileged costs 2 bytes, since tag 120 fits in one byte.
        size += CodedOutputStream.computeFixed64Size(1, sourceId_);
      }
      if (sourceDeviceId_ != 0L) {
        size += CodedOutputStream.computeFixed64Size(2, sourceDeviceId_);
      }
      if (sourceGroupId_ != 0L) {
        size += CodedOutputStream.computeFixed64Size(3, sourceGroupId_);
      }
      if (targetType_ != TargetType.ToNone.getNumber()) {
        size += CodedOutputStream.computeEnumSize(4, targetType_);
      }
      if (isNRT_ != false) {
        size += CodedOutputStream.computeBoolSize(5, isNRT_);
      }
      if (targetId_ != 0L) {
        size += CodedOutputStream.computeFixed64Size(6, targetId_);
      }
      if (targetDeviceId_ != 0L) {
        size += CodedOutputStream.computeFixed64Size(7, targetDeviceId_);
      }
      if (sessionIdLeast_ != 0L) {
        size += CodedOutputStream.computeFixed64Size(8, sessionIdLeast_);
      }
      if (sessionIdMost_ != 0L) {
        size += CodedOutputStream.computeFixed64Size(9, sessionIdMost_);
      }
      if (partNumber_ != 0) {
        size += CodedOutputStream.computeUInt32Size(10, partNumber_);
      }
      if (timeStamp_ != 0L) {
        size += CodedOutputStream.computeFixed64Size(11, timeStamp_);
      }
      if (payloadType_ != PayloadType.Unknow.getNumber()) {
        size += CodedOutputStream.computeEnumSize(12, payloadType_);
      }
      if (payloadLen_ != 0) {
        size += CodedOutputStream.computeUInt32Size(13, payloadLen_);
      }
      if (!payloadBytes_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(14, payloadBytes_);
      }
      if (isPrivileged_ != false) {
        size += CodedOutputStream.computeBoolSize(15, isPrivileged_);
      }
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      // Any other kind of object is handed to the superclass comparison.
      if (!(obj instanceof EvdenexMsg)) {
        return super.equals(obj);
      }
      EvdenexMsg other = (EvdenexMsg) obj;

      if (getSourceId()
          != other.getSourceId()) return false;
      if (getSourceDeviceId()
          != other.getSourceDeviceId()) return false;
      if (getSourceGroupId()
          != other.getSourceGroupId()) return false;
      // Raw numbers are compared here. Two different unknown targetType numbers are unequal even
      // though both report UNRECOGNIZED.
      if (targetType_ != other.targetType_) return false;
      if (getIsNRT()
          != other.getIsNRT()) return false;
      if (getTargetId()
          != other.getTargetId()) return false;
      if (getTargetDeviceId()
          != other.getTargetDeviceId()) return false;
      if (getSessionIdLeast()
          != other.getSessionIdLeast()) return false;
      if (getSessionIdMost()
          != other.getSessionIdMost()) return false;
      if (getPartNumber()
          != other.getPartNumber()) return false;
      if (getTimeStamp()
          != other.getTimeStamp()) return false;
      if (payloadType_ != other.payloadType_) return false;
      if (getPayloadLen()
          != other.getPayloadLen()) return false;
      if (!getPayloadBytes()
          .equals(other.getPayloadBytes())) return false;
      if (getIsPrivileged()
          != other.getIsPrivileged()) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // 0 means the hash has not been computed yet. A hash that happens to come out as 0 is
      // recomputed on every call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      // Mixing in the descriptor keeps a different message type with the same field values from
      // hashing alike.
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + SOURCEID_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getSourceId());
      hash = (37 * hash) + SOURCEDEVICEID_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getSourceDeviceId());
      hash = (37 * hash) + SOURCEGROUPID_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getSourceGroupId());
      hash = (37 * hash) + TARGETTYPE_FIELD_NUMBER;
      hash = (53 * hash) + targetType_;
      hash = (37 * hash) + ISNRT_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashBoolean(
          getIsNRT());
      hash = (37 * hash) + TARGETID_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getTargetId());
      hash = (37 * hash) + TARGETDEVICEID_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getTargetDeviceId());
      hash = (37 * hash) + SESSIONIDLEAST_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getSessionIdLeast());
      hash = (37 * hash) + SESSIONIDMOST_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getSessionIdMost());
      hash = (37 * hash) + PARTNUMBER_FIELD_NUMBER;
      hash = (53 * hash) + getPartNumber();
      hash = (37 * hash) + TIMESTAMP_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getTimeStamp());
      hash = (37 * hash) + PAYLOADTYPE_FIELD_NUMBER;
      hash = (53 * hash) + payloadType_;
      hash = (37 * hash) + PAYLOADLEN_FIELD_NUMBER;
      hash = (53 * hash) + getPayloadLen();
      hash = (37 * hash) + PAYLOADBYTES_FIELD_NUMBER;
      hash = (53 * hash) + getPayloadBytes().hashCode();
      hash = (37 * hash) + ISPRIVILEGED_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashBoolean(
          getIsPrivileged());
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static EvdenexMsg parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      // The whole input is read as one message. Trailing bytes are taken as further fields and
      // overwrite earlier ones.
      return PARSER.parseFrom(data);
    }
    public static EvdenexMsg parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EvdenexMsg parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EvdenexMsg parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EvdenexMsg parseFrom(InputStream input)
        throws IOException {
      // I/O errors from the stream are passed through as IOException rather than wrapped.
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static EvdenexMsg parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static EvdenexMsg parseDelimitedFrom(InputStream input)
        throws IOException {
      // Expects a varint length before the message, so several messages can share one stream.
      // Returns null when the stream is already at its end.
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }

    public static EvdenexMsg parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static EvdenexMsg parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static EvdenexMsg parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // The default instance's toBuilder returns a fresh empty Builder without merging.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(EvdenexMsg prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // Any other message is copied into the new builder through mergeFrom.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * <pre>
     *网络消息体
     * </pre>
     *
     * Protobuf type {@code com.solrerel.voice.network.EvdenexMsg}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.solrerel.voice.network.EvdenexMsg)
        EvdenexMsgOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Payload.internal_static_com_solrerel_voice_network_EvdenexMsg_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Payload.internal_static_com_solrerel_voice_network_EvdenexMsg_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                EvdenexMsg.class, Builder.class);
      }

      // Construct using com.solrerel.voice.network.Payload.EvdenexMsg.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // The branch is empty because there are no message-typed fields to pre-create.
        if (EvdenexMsg.alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // Resets to the same defaults as the no-argument EvdenexMsg constructor.
        super.clear();
        sourceId_ = 0L;

        sourceDeviceId_ = 0L;

        sourceGroupId_ = 0L;

        targetType_ = 0;

        isNRT_ = false;

        targetId_ = 0L;

        targetDeviceId_ = 0L;

        sessionIdLeast_ = 0L;

        sessionIdMost_ = 0L;

        partNumber_ = 0;

        timeStamp_ = 0L;

        payloadType_ = 0;

        payloadLen_ = 0;

        payloadBytes_ = com.google.protobuf.ByteString.EMPTY;

        isPrivileged_ = false;

        return this;
      }

      @Override
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Payload.internal_static_com_solrerel_voice_network_EvdenexMsg_descriptor;
      }

      @Override
      public EvdenexMsg getDefaultInstanceForType() {
        return EvdenexMsg.getDefaultInstance();
      }

      @Override
      public EvdenexMsg build() {
        // isInitialized is always true, so this check never throws.
        EvdenexMsg result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public EvdenexMsg buildPartial() {
        // Every field is copied. The result shares this builder's ByteString, which is immutable,
        // so later setPayloadBytes calls do not reach it.
        EvdenexMsg result = new EvdenexMsg(this);
        result.sourceId_ = sourceId_;
        result.sourceDeviceId_ = sourceDeviceId_;
        result.sourceGroupId_ = sourceGroupId_;
        result.targetType_ = targetType_;
        result.isNRT_ = isNRT_;
        result.targetId_ = targetId_;
        result.targetDeviceId_ = targetDeviceId_;
        result.sessionIdLeast_ = sessionIdLeast_;
        result.sessionIdMost_ = sessionIdMost_;
        result.partNumber_ = partNumber_;
        result.timeStamp_ = timeStamp_;
        result.payloadType_ = payloadType_;
        result.payloadLen_ = payloadLen_;
        result.payloadBytes_ = payloadBytes_;
        result.isPrivileged_ = isPrivileged_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(com.google.protobuf.Message other) {
        // Messages of other types go through the reflective merge in the superclass.
        if (other instanceof EvdenexMsg) {
          return mergeFrom((EvdenexMsg)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(EvdenexMsg other) {
        // Merging the default instance cannot change anything, so it returns at once.
        if (other == EvdenexMsg.getDefaultInstance()) return this;
        // Only non-default values are copied. A merge can never reset a field to 0, false or
        // empty; use the clear methods for that.
        if (other.getSourceId() != 0L) {
          setSourceId(other.getSourceId());
        }
        if (other.getSourceDeviceId() != 0L) {
          setSourceDeviceId(other.getSourceDeviceId());
        }
        if (other.getSourceGroupId() != 0L) {
          setSourceGroupId(other.getSourceGroupId());
        }
        // The raw number is copied, so an unknown enum number survives a merge.
        if (other.targetType_ != 0) {
          setTargetTypeValue(other.getTargetTypeValue());
        }
        if (other.getIsNRT() != false) {
          setIsNRT(other.getIsNRT());
        }
        if (other.getTargetId() != 0L) {
          setTargetId(other.getTargetId());
        }
        if (other.getTargetDeviceId() != 0L) {
          setTargetDeviceId(other.getTargetDeviceId());
        }
        if (other.getSessionIdLeast() != 0L) {
          setSessionIdLeast(other.getSessionIdLeast());
        }
        if (other.getSessionIdMost() != 0L) {
          setSessionIdMost(other.getSessionIdMost());
        }
        if (other.getPartNumber() != 0) {
          setPartNumber(other.getPartNumber());
        }
        if (other.getTimeStamp() != 0L) {
          setTimeStamp(other.getTimeStamp());
        }
        if (other.payloadType_ != 0) {
          setPayloadTypeValue(other.getPayloadTypeValue());
        }
        if (other.getPayloadLen() != 0) {
          setPayloadLen(other.getPayloadLen());
        }
        // Non-empty bytes from the other message replace this builder's bytes. Empty bytes leave
        // them unchanged.
        if (other.getPayloadBytes() != ByteString.EMPTY) {
          setPayloadBytes(other.getPayloadBytes());
        }
        if (other.getIsPrivileged() != false) {
          setIsPrivileged(other.getIsPrivileged());
        }
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        EvdenexMsg parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On failure, the fields read before the error are kept for the merge in the finally
          // block.
          parsedMessage = (EvdenexMsg) e.getUnfinishedMessage();
          // An IOException wrapped during parsing is unwrapped before rethrowing.
          throw e.unwrapIOException();
        } finally {
          // This runs before the exception leaves, so the builder already holds the partial fields
          // when the caller sees the error.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      private long sourceId_ ;
      /**
       * <code>fixed64 sourceId = 1;</code>
       * @return The sourceId.
       */
      @Override
      public long getSourceId() {
        return sourceId_;
      }
      /**
       * <code>fixed64 sourceId = 1;</code>
       * @param value The sourceId to set.
       * @return This builder for chaining.
       */
      public Builder setSourceId(long value) {

        sourceId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>fixed64 sourceId = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearSourceId() {

        sourceId_ = 0L;
        onChanged();
        return this;
      }

      private long sourceDeviceId_ ;
      /**
       * <code>fixed64 sourceDeviceId = 2;</code>
       * @return The sourceDeviceId.
       */
      @Override
      public long getSourceDeviceId() {
        return sourceDeviceId_;
      }
      /**
       * <code>fixed64 sourceDeviceId = 2;</code>
       * @param value The sourceDeviceId to set.
       * @return This builder for chaining.
       */
      public Builder setSourceDeviceId(long value) {

        sourceDeviceId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>fixed64 sourceDeviceId = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearSourceDeviceId() {

        sourceDeviceId_ = 0L;
        onChanged();
        return this;
      }

      private long sourceGroupId_ ;
      /**
       * <code>fixed64 sourceGroupId = 3;</code>
       * @return The sourceGroupId.
       */
      @Override
      public long getSourceGroupId() {
        return sourceGroupId_;
      }
      /**
       * <code>fixed64 sourceGroupId = 3;</code>
       * @param value The sourceGroupId to set.
       * @return This builder for chaining.
       */
      public Builder setSourceGroupId(long value) {

        sourceGroupId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>fixed64 sourceGroupId = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearSourceGroupId() {

        sourceGroupId_ = 0L;
        onChanged();
        return this;
      }

      private int targetType_ = 0;
      /**
       * <pre>
       *用户类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
       * @return The enum numeric value on the wire for targetType.
       */
      @Override public int getTargetTypeValue() {
        return targetType_;
      }
      /**
       * <pre>
       *用户类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
       * @param value The enum numeric value on the wire for targetType to set.
       * @return This builder for chaining.
       */
      public Builder setTargetTypeValue(int value) {

        // Any int is stored without checking. writeTo later sends it exactly as given.
        targetType_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *用户类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
       * @return The targetType.
       */
      @Override
      public TargetType getTargetType() {
        @SuppressWarnings("deprecation")
        TargetType result = TargetType.valueOf(targetType_);
        return result == null ? TargetType.UNRECOGNIZED : result;
      }
      /**
       * <pre>
       *用户类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
       * @param value The targetType to set.
       * @return This builder for chaining.
       */
      public Builder setTargetType(TargetType value) {
        // Null is rejected; use clearTargetType for the default.
        if (value == null) {
          throw new NullPointerException();
        }

        // getNumber throws IllegalArgumentException for UNRECOGNIZED, so only real constants can
        // be set this way.
        targetType_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <pre>
       *用户类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.TargetType targetType = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearTargetType() {

        targetType_ = 0;
        onChanged();
        return this;
      }

      private boolean isNRT_ ;
      /**
       * <pre>
       *类型
       *
       *消息特征
       * </pre>
       *
       * <code>bool isNRT = 5;</code>
       * @return The isNRT.
       */
      @Override
      public boolean getIsNRT() {
        return isNRT_;
      }
      /**
       * <pre>
       *类型
       *
       *消息特征
       * </pre>
       *
       * <code>bool isNRT = 5;</code>
       * @param value The isNRT to set.
       * @return This builder for chaining.
       */
      public Builder setIsNRT(boolean value) {

        isNRT_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *类型
       *
       *消息特征
       * </pre>
       *
       * <code>bool isNRT = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearIsNRT() {

        isNRT_ = false;
        onChanged();
        return this;
      }

      private long targetId_ ;
      /**
       * <code>fixed64 targetId = 6;</code>
       * @return The targetId.
       */
      @Override
      public long getTargetId() {
        return targetId_;
      }
      /**
       * <code>fixed64 targetId = 6;</code>
       * @param value The targetId to set.
       * @return This builder for chaining.
       */
      public Builder setTargetId(long value) {

        targetId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>fixed64 targetId = 6;</code>
       * @return This builder for chaining.
       */
      public Builder clearTargetId() {

        targetId_ = 0L;
        onChanged();
        return this;
      }

      private long targetDeviceId_ ;
      /**
       * <code>fixed64 targetDeviceId = 7;</code>
       * @return The targetDeviceId.
       */
      @Override
      public long getTargetDeviceId() {
        return targetDeviceId_;
      }
      /**
       * <code>fixed64 targetDeviceId = 7;</code>
       * @param value The targetDeviceId to set.
       * @return This builder for chaining.
       */
      public Builder setTargetDeviceId(long value) {

        targetDeviceId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>fixed64 targetDeviceId = 7;</code>
       * @return This builder for chaining.
       */
      public Builder clearTargetDeviceId() {

        targetDeviceId_ = 0L;
        onChanged();
        return this;
      }

      private long sessionIdLeast_ ;
      /**
       * <pre>
       *消息包唯一序列号
       * </pre>
       *
       * <code>fixed64 sessionIdLeast = 8;</code>
       * @return The sessionIdLeast.
       */
      @Override
      public long getSessionIdLeast() {
        return sessionIdLeast_;
      }
      /**
       * <pre>
       *消息包唯一序列号
       * </pre>
       *
       * <code>fixed64 sessionIdLeast = 8;</code>
       * @param value The sessionIdLeast to set.
       * @return This builder for chaining.
       */
      public Builder setSessionIdLeast(long value) {

        sessionIdLeast_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *消息包唯一序列号
       * </pre>
       *
       * <code>fixed64 sessionIdLeast = 8;</code>
       * @return This builder for chaining.
       */
      public Builder clearSessionIdLeast() {

        sessionIdLeast_ = 0L;
        onChanged();
        return this;
      }

      private long sessionIdMost_ ;
      /**
       * <code>fixed64 sessionIdMost = 9;</code>
       * @return The sessionIdMost.
       */
      @Override
      public long getSessionIdMost() {
        return sessionIdMost_;
      }
      /**
       * <code>fixed64 sessionIdMost = 9;</code>
       * @param value The sessionIdMost to set.
       * @return This builder for chaining.
       */
      public Builder setSessionIdMost(long value) {

        sessionIdMost_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>fixed64 sessionIdMost = 9;</code>
       * @return This builder for chaining.
       */
      public Builder clearSessionIdMost() {

        sessionIdMost_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Holds a uint32 in a Java int. setPartNumber(-1) is sent as 4294967295.
       */
      private int partNumber_ ;
      /**
       * <pre>
       *所属组号
       * </pre>
       *
       * <code>uint32 partNumber = 10;</code>
       * @return The partNumber.
       */
      @Override
      public int getPartNumber() {
        return partNumber_;
      }
      /**
       * <pre>
       *所属组号
       * </pre>
       *
       * <code>uint32 partNumber = 10;</code>
       * @param value The partNumber to set.
       * @return This builder for chaining.
       */
      public Builder setPartNumber(int value) {

        partNumber_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *所属组号
       * </pre>
       *
       * <code>uint32 partNumber = 10;</code>
       * @return This builder for chaining.
       */
      public Builder clearPartNumber() {

        partNumber_ = 0;
        onChanged();
        return this;
      }

      private long timeStamp_ ;
      /**
       * <pre>
       *此消息包生成时间
       * </pre>
       *
       * <code>fixed64 timeStamp = 11;</code>
       * @return The timeStamp.
       */
      @Override
      public long getTimeStamp() {
        return timeStamp_;
      }
      /**
       * <pre>
       *此消息包生成时间
       * </pre>
       *
       * <code>fixed64 timeStamp = 11;</code>
       * @param value The timeStamp to set.
       * @return This builder for chaining.
       */
      public Builder setTimeStamp(long value) {

        timeStamp_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *此消息包生成时间
       * </pre>
       *
       * <code>fixed64 timeStamp = 11;</code>
       * @return This builder for chaining.
       */
      public Builder clearTimeStamp() {

        timeStamp_ = 0L;
        onChanged();
        return this;
      }

      private int payloadType_ = 0;
      /**
       * <pre>
       *packet类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
       * @return The enum numeric value on the wire for payloadType.
       */
      @Override public int getPayloadTypeValue() {
        return payloadType_;
      }
      /**
       * <pre>
       *packet类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
       * @param value The enum numeric value on the wire for payloadType to set.
       * @return This builder for chaining.
       */
      public Builder setPayloadTypeValue(int value) {

        // Any int is stored without checking, including numbers PayloadType does not define.
        payloadType_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *packet类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
       * @return The payloadType.
       */
      @Override
      public PayloadType getPayloadType() {
        @SuppressWarnings("deprecation")
        PayloadType result = PayloadType.valueOf(payloadType_);
        return result == null ? PayloadType.UNRECOGNIZED : result;
      }
      /**
       * <pre>
       *packet类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
       * @param value The payloadType to set.
       * @return This builder for chaining.
       */
      public Builder setPayloadType(PayloadType value) {
        if (value == null) {
          throw new NullPointerException();
        }

        // Same as setTargetType: passing UNRECOGNIZED throws from getNumber.
        payloadType_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <pre>
       *packet类型
       * </pre>
       *
       * <code>.com.solrerel.voice.network.EvdenexMsg.PayloadType payloadType = 12;</code>
       * @return This builder for chaining.
       */
      public Builder clearPayloadType() {

        payloadType_ = 0;
        onChanged();
        return this;
      }

      /**
       * Same unsigned rule as partNumber. It is stored independently of payloadBytes.
       */
      private int payloadLen_ ;
      /**
       * <pre>
       *数据
       * </pre>
       *
       * <code>uint32 payloadLen = 13;</code>
       * @return The payloadLen.
       */
      @Override
      public int getPayloadLen() {
        return payloadLen_;
      }
      /**
       * <pre>
       *数据
       * </pre>
       *
       * <code>uint32 payloadLen = 13;</code>
       * @param value The payloadLen to set.
       * @return This builder for chaining.
       */
      public Builder setPayloadLen(int value) {

        payloadLen_ = value;
        onChanged();
        return this;
      }
      /**
       * <pre>
       *数据
       * </pre>
       *
       * <code>uint32 payloadLen = 13;</code>
       * @return This builder for chaining.
       */
      public Builder clearPayloadLen() {

        payloadLen_ = 0;
        onChanged();
        return this;
      }

      private ByteString payloadBytes_ = ByteString.EMPTY;
      /**
       * <code>bytes payloadBytes = 14;</code>
       * @return The payloadBytes.
       */
      @Override
      public ByteString getPayloadBytes() {
        return payloadBytes_;
      }
      /**
       * <code>bytes payloadBytes = 14;</code>
       * @param value The payloadBytes to set.
       * @return This builder for chaining.
       */
      public Builder setPayloadBytes(ByteString value) {
        // Null is rejected; use clearPayloadBytes for the empty value.
        if (value == null) {
    throw new NullPointerException();
  }

        payloadBytes_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>bytes payloadBytes = 14;</code>
       * @return This builder for chaining.
       */
      public Builder clearPayloadBytes() {

        // Resets to the default instance's bytes, which are empty.
        payloadBytes_ = getDefaultInstance().getPayloadBytes();
        onChanged();
        return this;
      }

      private boolean isPrivileged_ ;
      /**
       * <code>bool isPrivileged = 15;</code>
       * @return The isPrivileged.
       */
      @Override
      public boolean getIsPrivileged() {
        return isPrivileged_;
      }
      /**
       * <code>bool isPrivileged = 15;</code>
       * @param value The isPrivileged to set.
       * @return This builder for chaining.
       */
      public Builder setIsPrivileged(boolean value) {

        isPrivileged_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>bool isPrivileged = 15;</code>
       * @return This builder for chaining.
       */
      public Builder clearIsPrivileged() {

        isPrivileged_ = false;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        // The argument is ignored, so unknown fields are never stored on this builder.
        return this;
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        // The argument is ignored here as well, for the same reason.
        return this;
      }


      // @@protoc_insertion_point(builder_scope:com.solrerel.voice.network.EvdenexMsg)
    }

    // @@protoc_insertion_point(class_scope:com.solrerel.voice.network.EvdenexMsg)
    private static final EvdenexMsg DEFAULT_INSTANCE;
    static {
      // Built once, with every field at its default. Shared by newBuilder, getDefaultInstance and
      // the builder's clear logic.
      DEFAULT_INSTANCE = new EvdenexMsg();
    }

    public static EvdenexMsg getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<EvdenexMsg>
        PARSER = new AbstractParser<EvdenexMsg>() {
      @Override
      public EvdenexMsg parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Every parseFrom and parseDelimitedFrom overload ends in this call to the parsing
        // constructor.
        return new EvdenexMsg(input, extensionRegistry);
      }
    };

    public static Parser<EvdenexMsg> parser() {
      return PARSER;
    }

    @Override
    public Parser<EvdenexMsg> getParserForType() {
      return PARSER;
    }

    @Override
    public EvdenexMsg getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  private static final Descriptors.Descriptor
    internal_static_com_solrerel_voice_network_EvdenexMsg_descriptor;
  private static final
    GeneratedMessageV3.FieldAccessorTable
      internal_static_com_solrerel_voice_network_EvdenexMsg_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Descriptor data for the whole file. Reflection, getDescriptor() and the enum getDescriptor()
    // methods read it. The parsing switch, writeTo and getSerializedSize use their own hard-coded
    // tags and numbers and never consult it. If a field number, type or enum number changes in one
    // place but not the other, nothing reports the mismatch.
    String[] descriptorData = {
      "\n\rPayload.proto\022\032com.solrerel.voice.netw" +
      "ork\"\257\010\n\nEvdenexMsg\022\020\n\010sourceId\030\001 \001(\006\022\026\n\016" +
      "sourceDeviceId\030\002 \001(\006\022\025\n\rsourceGroupId\030\003 " +
      "\001(\006\022E\n\ntargetType\030\004 \001(\01621.com.solrerel.v" +
      "oice.network.EvdenexMsg.TargetType\022\r\n\005is" +
      "NRT\030\005 \001(\010\022\020\n\010targetId\030\006 \001(\006\022\026\n\016targetDev" +
      "iceId\030\007 \001(\006\022\026\n\016sessionIdLeast\030\010 \001(\006\022\025\n\rs" +
      "essionIdMost\030\t \001(\006\022\022\n\npartNumber\030\n \001(\r\022\021" +
      "\n\ttimeStamp\030\013 \001(\006\022G\n\013payloadType\030\014 \001(\01622" +
      ".com.solrerel.voice.network.EvdenexMsg.P" +
      "ayloadType\022\022\n\npayloadLen\030\r \001(\r\022\024\n\014payloa" +
      "dBytes\030\016 \001(\014\022\024\n\014isPrivileged\030\017 \001(\010\"\207\001\n\nT" +
      "argetType\022\n\n\006ToNone\020\000\022\n\n\006ToUser\020\001\022\013\n\007ToG" +
      "roup\020\002\022\014\n\010ToServer\020\003\022\014\n\010ToClient\020\004\022\016\n\nTo" +
      "OwnOther\020\005\022\017\n\013ToAnonymous\020\006\022\027\n\023ToNonFrie" +
      "ndBusiness\020\007\"\366\003\n\013PayloadType\022\n\n\006Unknow\020\000" +
      "\022\017\n\013ClientReply\020\001\022\017\n\013ServerReply\020\002\022\n\n\006No" +
      "tice\020\003\022\010\n\004Text\020\004\022\n\n\006TextAt\020\005\022\t\n\005Audio\020\006\022" +
      "\t\n\005Video\020\007\022\007\n\003SOS\020\010\022\014\n\010SOSReply\020\t\022\021\n\rEar" +
      "lySOSState\020\n\022\021\n\rEarlySOSReply\020\013\022\021\n\rEarly" +
      "SOSPoint\020\014\022\022\n\016RequestHistory\020\r\022\021\n\rLocati" +
      "onPoint\020\016\022\017\n\013ActiveGroup\020\017\022\031\n\025BlankMsgOn" +
      "lySessionId\020\020\022\031\n\025RequestHistoryWithDev\020\021" +
      "\022\032\n\026ServerReplyMessageLost\020\022\022\014\n\010NameCard" +
      "\020\036\022\023\n\017SharedLicensing\020)\022\013\n\007Picture\0203\022\016\n\n" +
      "ArriveFlag\020=\022\r\n\tHwTTSFile\020G\022\027\n\023OnlineSta" +
      "tusRequest\020Q\022\027\n\023WeChatAppletRequest\020[\022\023\n" +
      "\017WeChatAppletAck\020\\\022\021\n\rHypertextLink\020\037b\006p" +
      "roto3"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @Override
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            // The descriptor must be stored inside this callback, because the lookups below read
            // it. Returning null registers no extensions.
            Payload.descriptor = root;
            return null;
          }
        };
    // The empty array means this file descriptor depends on no other descriptor files.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // This must come after the build, since getDescriptor() returns null until the callback has
    // run.
    internal_static_com_solrerel_voice_network_EvdenexMsg_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // This table backs internalGetFieldAccessorTable in both EvdenexMsg and Builder.
    internal_static_com_solrerel_voice_network_EvdenexMsg_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_solrerel_voice_network_EvdenexMsg_descriptor,
        new String[] { "SourceId", "SourceDeviceId", "SourceGroupId", "TargetType", "IsNRT", "TargetId", "TargetDeviceId", "SessionIdLeast", "SessionIdMost", "PartNumber", "TimeStamp", "PayloadType", "PayloadLen", "PayloadBytes", "IsPrivileged", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
