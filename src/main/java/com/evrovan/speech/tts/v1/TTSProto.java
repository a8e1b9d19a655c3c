/*
 * Holds the protobuf schema for a text-to-speech API, built once when the class loads. The static
 * block passes the embedded serialized descriptor to internalBuildGeneratedFileFrom, and the
 * assigner callback stores the resulting root in descriptor. Each message descriptor is then
 * fetched by its index in getMessageTypes and paired with a FieldAccessorTable that lists its
 * camel-case field names. That order is required, because getDescriptor returns null until the
 * assigner has run.
 */
package com.evrovan.speech.tts.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Only a static holder: every member is static and the private constructor stops instances.
 */
public final class TTSProto {
  private TTSProto() {}

  /**
   * ExtensionRegistry is a subclass of ExtensionRegistryLite, so the cast selects the Lite
   * overload below instead of recursing into this method.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Assigned once in the static block from getMessageTypes index 0, like its neighbours at indices
   * 1 to 5 in declaration order.
   */
  static final Descriptors.Descriptor
    internal_static_sogou_speech_tts_v1_SynthesizeRequest_descriptor;
  /**
   * Field names given to a FieldAccessorTable are matched by position to the descriptor's fields,
   * so their order must follow the message's field order.
   */
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_tts_v1_SynthesizeRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_tts_v1_SynthesizeConfig_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_tts_v1_SynthesizeConfig_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_tts_v1_SynthesisInput_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_tts_v1_SynthesisInput_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_tts_v1_VoiceConfig_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_tts_v1_VoiceConfig_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_tts_v1_AudioConfig_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_tts_v1_AudioConfig_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_tts_v1_SynthesizeResponse_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_tts_v1_SynthesizeResponse_fieldAccessorTable;

  /**
   * Callers outside this class always see a non-null value, since the static block finishes before
   * any outside call can run.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final because it is set from inside the anonymous assigner callback, not directly in the
   * static block.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor is split into several literals. The build call joins them and
    // reads each char as one byte, so no character may be changed.
    String[] descriptorData = {
      "\n\035sogou/speech/tts/v1/tts.proto\022\023sogou.spee" +
      "ch.tts.v1\"~\n\021SynthesizeRequest\0222\n\005input\030\001" +
      " \001(\0132#.sogou.speech.tts.v1.SynthesisInpu" +
      "t\0225\n\006config\030\002 \001(\0132%.sogou.speech.tts.v1." +
      "SynthesizeConfig\"\202\001\n\020SynthesizeConfig\0226\n\014" +
      "voice_config\030\001 \001(\0132 .sogou.speech.tts.v1" +
      ".VoiceConfig\0226\n\faudio_config\030\002 \001(\0132 .sog" +
      "ou.speech.tts.v1.AudioConfig\"\036\n\016Synthesi" +
      "sInput\022\014\n\004text\030\001 \001(\t\"5\n\013VoiceConfig\022\025\n\rl" +
      "anguage_code\030\001 \001(\t\022\017\n\007speaker\030\002 \001(\t\"\326\001\n\013" +
      "AudioConfig\022F\n\016audio_encoding\030\001 \001(\0162..so" +
      "gou.speech.tts.v1.AudioConfig.AudioEncod",
      "ing\022\025\n\rspeaking_rate\030\002 \001(\001\022\r\n\005pitch\030\003 \001(\001" +
      "\022\016\n\006volume\030\004 \001(\001\"I\n\rAudioEncoding\022\030\n\024ENC" +
      "ODING_UNSPECIFIED\020\000\022\014\n\010LINEAR16\020\001\022\007\n\003MP3" +
      "\020\002\022\007\n\003AMR\020\003\"+\n\022SynthesizeResponse\022\025\n\raudi" +
      "o_content\030\002 \001(\0142\316\001\n\003tts\022]\n\nSynthesize\022&." +
      "sogou.speech.tts.v1.SynthesizeRequest\032\'." +
      "sogou.speech.tts.v1.SynthesizeResponse\022h\n" +
      "\023StreamingSynthesize\022&.sogou.speech.tts.v" +
      "1.SynthesizeRequest\032\'.sogou.speech.tts.v1" +
      ".SynthesizeResponse0\001B\211\001\n\027com.sogou.spee",
      "ch.tts.v1B\010TTSProtoP\001Z\'synth-provider1.e" +
      "xample/apis/tts/v1;tts\370\001\001\242\002\003SPB\252\002\023Sogou" +
      ".Speech.TTS.V1\272\002\003SPB\312\002\023Sogou\\Speech\\TTS\\" +
      "V1b\006proto3"
    };
    // Runs once with the built root. Returning null means no extension registry has to be filled
    // afterwards.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // The empty array means the schema is built without dependencies on other descriptor files.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // Index 0 must match the first message in the serialized data. Reordering these lookups would
    // attach a descriptor to the wrong message.
    internal_static_sogou_speech_tts_v1_SynthesizeRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names Input and Config resolve to matching getter and setter methods on the message
    // class through reflection.
    internal_static_sogou_speech_tts_v1_SynthesizeRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_tts_v1_SynthesizeRequest_descriptor,
        new String[] { "Input", "Config", });
    internal_static_sogou_speech_tts_v1_SynthesizeConfig_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_sogou_speech_tts_v1_SynthesizeConfig_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_tts_v1_SynthesizeConfig_descriptor,
        new String[] { "VoiceConfig", "AudioConfig", });
    internal_static_sogou_speech_tts_v1_SynthesisInput_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_sogou_speech_tts_v1_SynthesisInput_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_tts_v1_SynthesisInput_descriptor,
        new String[] { "Text", });
    // Index 3 holds the message with two string-like fields, named here as LanguageCode and
    // Speaker.
    internal_static_sogou_speech_tts_v1_VoiceConfig_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_sogou_speech_tts_v1_VoiceConfig_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_tts_v1_VoiceConfig_descriptor,
        new String[] { "LanguageCode", "Speaker", });
    internal_static_sogou_speech_tts_v1_AudioConfig_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // Four entries, one for each AudioConfig field, listed in field order.
    internal_static_sogou_speech_tts_v1_AudioConfig_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_tts_v1_AudioConfig_descriptor,
        new String[] { "AudioEncoding", "SpeakingRate", "Pitch", "Volume", });
    // Index 5 is the last of the six message types.
    internal_static_sogou_speech_tts_v1_SynthesizeResponse_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_sogou_speech_tts_v1_SynthesizeResponse_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_tts_v1_SynthesizeResponse_descriptor,
        new String[] { "AudioContent", });
  }


  /**
   * The body is empty, so registering with either registry type adds nothing.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
