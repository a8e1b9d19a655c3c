/*
 * Holds the protobuf file descriptor for a speech-recognition API, which is built once in the
 * static initializer from serialized descriptor data. The build links that data against the
 * descriptors of five dependency files: Any, Duration, Timestamp, a status type and a long-running
 * operations file. After the build callback stores the root descriptor, the initializer looks up
 * each message descriptor by its position and pairs it with a FieldAccessorTable of camel-case
 * field names. Code elsewhere in the package can read those package-private statics for reflective
 * field access. Everything depends on the callback assigning the root before the first
 * getDescriptor() call in the initializer.
 */
package com.evrovan.speech.asr.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

/**
 * Only static state and static methods, so the class is final and is never instantiated.
 */
public final class AsrProto {
  /**
   * The private constructor blocks instantiation from outside the class.
   */
  private AsrProto() {}
  /**
   * The empty body registers nothing, so passing any registry leaves it unchanged; callers can
   * still invoke it the same way they would for a file that declares extensions.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Delegates to the lite overload, so with that overload empty this one also adds nothing to the
   * registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast is what selects the ExtensionRegistryLite overload. Without it, overload resolution
    // would pick this same method and it would recurse until the stack overflows. The cast always
    // succeeds because ExtensionRegistry is a subclass of ExtensionRegistryLite.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Each message type gets a descriptor field and an accessor-table field declared as a pair. Both
   * are static final and package-private, and each is assigned exactly once in the static block
   * below. Reading them before class initialization finishes is not possible from outside, because
   * the JVM completes the static block first.
   */
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_RecognizeRequest_descriptor;
  /**
   * The accessor table maps a message's fields, in descriptor order, to the camel-case names used
   * to find their accessor methods.
   */
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_RecognizeRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_LongRunningRecognizeRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_StreamingRecognizeRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_StreamingRecognizeRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_StreamingRecognitionConfig_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_StreamingRecognitionConfig_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_RecognitionConfig_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_RecognitionConfig_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_RecognitionMetadata_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_RecognitionMetadata_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_SpeechContext_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_SpeechContext_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_RecognitionAudio_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_RecognitionAudio_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_RecognizeResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_RecognizeResponse_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_fieldAccessorTable;
  /**
   * Descriptors named with ExtraEntry belong to types nested inside another message. The static
   * block takes them from the parent's nested types rather than from the file's top-level list, so
   * they do not shift the top-level indices.
   */
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_ExtraEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_ExtraEntry_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeMetadata_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_LongRunningRecognizeMetadata_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_StreamingRecognizeResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_StreamingRecognizeResponse_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_ExtraEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_ExtraEntry_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_ExtraEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_ExtraEntry_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_ExtraEntry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_ExtraEntry_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_sogou_speech_asr_v1_WordInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_sogou_speech_asr_v1_WordInfo_fieldAccessorTable;

  /**
   * Returns the root descriptor set by the build callback. Any caller outside this class sees it
   * only after static initialization has finished, so it is non-null there; inside the static
   * block it is non-null only from the build call onward.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final because it is written from inside the anonymous assigner class; Java does not allow
   * a static final field to be assigned from an inner class.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // The adjacent literals joined with + form a single constant string, so the array holds one
    // element. The octal escapes stand for raw bytes of the serialized descriptor, which the
    // library turns back into bytes one char per byte. Editing any piece by hand can make parsing
    // fail or change which message sits at each index used below.
    String[] descriptorData = {
      "\n\035sogou/speech/asr/v1/asr.proto\022\023sogou.s"
      + "peech.asr.v1\032\031google/protobuf/any.proto\032"
      + "\036google/protobuf/duration.proto\032\037google/"
      + "protobuf/timestamp.proto\032\027google/rpc/sta"
      + "tus.proto\032)sogou/speech/longrunning/oper"
      + "ations.proto\"\200\001\n\020RecognizeRequest\0226\n\006con"
      + "fig\030\001 \001(\0132&.sogou.speech.asr.v1.Recognit"
      + "ionConfig\0224\n\005audio\030\002 \001(\0132%.sogou.speech"
      + ".asr.v1.RecognitionAudio\"\213\001\n\033LongRunning"
      + "RecognizeRequest\0226\n\006config\030\001 \001(\0132&.sogou"
      + ".speech.asr.v1.RecognitionConfig\0224\n\005audi"
      + "o\030\002 \001(\0132%.sogou.speech.asr.v1.Recognitio"
      + "nAudio\"\226\001\n\031StreamingRecognizeRequest\022K\n\020"
      + "streaming_config\030\001 \001(\0132/.sogou.speech.as"
      + "r.v1.StreamingRecognitionConfigH\000\022\027\n\raud"
      + "io_content\030\002 \001(\014H\000B\023\n\021streaming_request\""
      + "\314\001\n\032StreamingRecognitionConfig\0226\n\006config"
      + "\030\001 \001(\0132&.sogou.speech.asr.v1.RecognitionC"
      + "onfig\022\030\n\020single_utterance\030\002 \001(\010\022\027\n\017inte"
      + "rim_results\030\003 \001(\010\022*\n\"enable_interim_resu"
      + "lts_punctuation\030\004 \001(\010\022\027\n\017merge_utterance"
      + "\030\005 \001(\010\"\310\004\n\021RecognitionConfig\022F\n\010encoding"
      + "\030\001 \001(\01624.sogou.speech.asr.v1.RecognitionC"
      + "onfig.AudioEncoding\022\031\n\021sample_rate_hertz"
      + "\030\002 \001(\005\022\025\n\rlanguage_code\030\003 \001(\t\022\030\n\020max_alt"
      + "ernatives\030\004 \001(\005\022\030\n\020profanity_filter\030\005 \001("
      + "\010\022;\n\017speech_contexts\030\006 \003(\0132\".sogou.speec"
      + "h.asr.v1.SpeechContext\022 \n\030enable_word_ti"
      + "me_offsets\030\010 \001(\010\022%\n\035enable_character_tim"
      + "e_offsets\030\007 \001(\010\022:\n\010metadata\030\t \001(\0132(.sogo"
      + "u.speech.asr.v1.RecognitionMetadata\022%\n\035d"
      + "isable_automatic_punctuation\030\013 \001(\010\022\r\n\005mo"
      + "del\030\r \001(\t\022+\n\rextra_configs\030\024 \003(\0132\024.googl"
      + "e.protobuf.Any\"`\n\rAudioEncoding\022\030\n\024ENCOD"
      + "ING_UNSPECIFIED\020\000\022\014\n\010LINEAR16\020\001\022\010\n\004FLAC\020\002"
      + "\022\014\n\010OGG_OPUS\020\006\022\017\n\013SOGOU_SPEEX\020d\"\366\001\n\023Reco"
      + "gnitionMetadata\022X\n\023microphone_distance\030\004 "
      + "\001(\0162;.sogou.speech.asr.v1.RecognitionMeta"
      + "data.MicrophoneDistance\022\035\n\025recording_devi"
      + "ce_name\030\007 \001(\t\"f\n\022MicrophoneDistance\022#\n\037M"
      + "ICROPHONE_DISTANCE_UNSPECIFIED\020\000\022\r\n\tNEAR"
      + "FIELD\020d\022\r\n\010MIDFIELD\020\254\002\022\r\n\010FARFIELD\020\364\003\" \n"
      + "\rSpeechContext\022\017\n\007phrases\030\001 \003(\t\"D\n\020Recogn"
      + "itionAudio\022\021\n\007content\030\001 \001(\014H\000\022\r\n\003uri\030\002 \001("
      + "\tH\000B\016\n\faudio_source\"R\n\021RecognizeResponse\022"
      + "=\n\007results\030\001 \003(\0132,.sogou.speech.asr.v1.Sp"
      + "eechRecognitionResult\"\330\001\n\034LongRunningRecogn"
      + "izeResponse\022=\n\007results\030\001 \003(\0132,.sogou.spe"
      + "ech.asr.v1.SpeechRecognitionResult\022K\n\005ex"
      + "tra\030\002 \003(\0132<.sogou.speech.asr.v1.LongRunni"
      + "ngRecognizeResponse.ExtraEntry\032,\n\nExtraE"
      + "ntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"\236\001\n\034"
      + "LongRunningRecognizeMetadata\022\030\n\020progress"
      + "_percent\030\001 \001(\005\022.\n\nstart_time\030\002 \001(\0132\032.goo"
      + "gle.protobuf.Timestamp\0224\n\020last_update_ti"
      + "me\030\003 \001(\0132\032.google.protobuf.Timestamp\"\253\002\n\032"
      + "StreamingRecognizeResponse\022!\n\005error\030\001 \001("
      + "\0132\022.google.rpc.Status\022@\n\007results\030\002 \003(\0132/"
      + ".sogou.speech.asr.v1.StreamingRecognition"
      + "Result\022Z\n\021speech_event_type\030\004 \001(\0162?.sog"
      + "ou.speech.asr.v1.StreamingRecognizeRespo"
      + "nse.SpeechEventType\"L\n\017SpeechEventType\022\034"
      + "\n\030SPEECH_EVENT_UNSPECIFIED\020\000\022\033\n\027END_OF_SI"
      + "NGLE_UTTERANCE\020\001\"\203\002\n\032StreamingRecognitio"
      + "nResult\022G\n\014alternatives\030\001 \003(\01321.sogou.sp"
      + "eech.asr.v1.SpeechRecognitionAlternative"
      + "\022\020\n\010is_final\030\002 \001(\010\022\021\n\tstability\030\003 \001(\002\022I\n"
      + "\005extra\030\004 \003(\0132:.sogou.speech.asr.v1.Stream"
      + "ingRecognitionResult.ExtraEntry\032,\n\nExtra"
      + "Entry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"\330\001\n"
      + "\027SpeechRecognitionResult\022G\n\014alternatives\030"
      + "\001 \003(\01321.sogou.speech.asr.v1.SpeechRecogni"
      + "tionAlternative\022F\n\005extra\030\002 \003(\01327.sogou.sp"
      + "eech.asr.v1.SpeechRecognitionResult.Extra"
      + "Entry\032,\n\nExtraEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value"
      + "\030\002 \001(\t:\0028\001\"\357\001\n\034SpeechRecognitionAlternati"
      + "ve\022\022\n\ntranscript\030\001 \001(\t\022\022\n\nconfidence\030\002 \001"
      + "(\002\022,\n\005words\030\003 \003(\0132\035.sogou.speech.asr.v1.W"
      + "ordInfo\022K\n\005extra\030\004 \003(\0132<.sogou.speech.asr"
      + ".v1.SpeechRecognitionAlternative.ExtraEnt"
      + "ry\032,\n\nExtraEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 "
      + "\001(\t:\0028\001\"t\n\010WordInfo\022-\n\nstart_time\030\001 \001(\0132"
      + "\031.google.protobuf.Duration\022+\n\010end_time\030\002 "
      + "\001(\0132\031.google.protobuf.Duration\022\014\n\004word\030\003 "
      + "\001(\t2\313\002\n\003asr\022Z\n\tRecognize\022%.sogou.speech.a"
      + "sr.v1.RecognizeRequest\032&.sogou.speech.asr"
      + ".v1.RecognizeResponse\022m\n\024LongRunningReco"
      + "gnize\0220.sogou.speech.asr.v1.LongRunningR"
      + "ecognizeRequest\032#.sogou.speech.longrunnin"
      + "g.Operation\022y\n\022StreamingRecognize\022..sogou"
      + ".speech.asr.v1.StreamingRecognizeRequest\032"
      + "/.sogou.speech.asr.v1.StreamingRecognizeR"
      + "esponse(\0010\001B\211\001\n\027com.sogou.speech.asr.v1B"
      + "\010AsrProtoP\001Z\'golang.speech.evrovan.com/api"
      + "s/asr/v1;asr\370\001\001\242\002\003SPB\252\002\023Sogou.Speech.As"
      + "r.V1\272\002\003SPB\312\002\023Sogou\\Speech\\Asr\\V1b\006proto3"
    };
    // Callback that the library invokes with the finished root descriptor during the build call
    // below; it is the only place descriptor is written.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            // Storing the root here is what lets every getDescriptor() call further down in this
            // static block return a non-null value.
            descriptor = root;
            // Returning null tells the library that no extension registry is needed to re-read
            // custom options, which matches the empty registerAllExtensions.
            return null;
          }
        };
    // Parses the descriptor data, resolves the names it refers to against the listed dependency
    // descriptors, then calls the assigner. If parsing or resolution throws, the exception leaves
    // the static initializer. By Java rules the first use of the class then fails with
    // ExceptionInInitializerError, and later uses fail with NoClassDefFoundError.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          com.google.protobuf.AnyProto.getDescriptor(),
          com.google.protobuf.DurationProto.getDescriptor(),
          com.google.protobuf.TimestampProto.getDescriptor(),
          com.google.v1.rpc.StatusProto.getDescriptor(),
          com.evrovan.speech.longrunning.OperationsProto.getDescriptor(),
        }, assigner);
    // Top-level message types come back in declaration order, and the indices used here run from 0
    // to 15. Each get(n) must line up with the descriptor data, or a table would be built for the
    // wrong message.
    internal_static_sogou_speech_asr_v1_RecognizeRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are camel-case forms of the message's fields, followed by the names of any oneofs,
    // in declaration order. The table later uses them to find accessor methods by name, for
    // example "Config" leads to methods such as getConfig on the message class.
    internal_static_sogou_speech_asr_v1_RecognizeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_RecognizeRequest_descriptor,
        new String[] { "Config", "Audio", });
    // Uses the same names as the previous message, but it still needs its own table because each
    // table is bound to a single descriptor.
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_LongRunningRecognizeRequest_descriptor,
        new String[] { "Config", "Audio", });
    internal_static_sogou_speech_asr_v1_StreamingRecognizeRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Three names for this message. The length of the array must equal the descriptor's field
    // count plus its oneof count, or the table cannot map them.
    internal_static_sogou_speech_asr_v1_StreamingRecognizeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_StreamingRecognizeRequest_descriptor,
        new String[] { "StreamingConfig", "AudioContent", "StreamingRequest", });
    internal_static_sogou_speech_asr_v1_StreamingRecognitionConfig_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_sogou_speech_asr_v1_StreamingRecognitionConfig_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_StreamingRecognitionConfig_descriptor,
        new String[] { "Config", "SingleUtterance", "InterimResults", "EnableInterimResultsPunctuation", "MergeUtterance", });
    internal_static_sogou_speech_asr_v1_RecognitionConfig_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // The longest list, with twelve names. Adding or reordering a field in the descriptor data
    // requires the same change here, since names are matched by position.
    internal_static_sogou_speech_asr_v1_RecognitionConfig_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_RecognitionConfig_descriptor,
        new String[] { "Encoding", "SampleRateHertz", "LanguageCode", "MaxAlternatives", "ProfanityFilter", "SpeechContexts", "EnableWordTimeOffsets", "EnableCharacterTimeOffsets", "Metadata", "DisableAutomaticPunctuation", "Model", "ExtraConfigs", });
    internal_static_sogou_speech_asr_v1_RecognitionMetadata_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_sogou_speech_asr_v1_RecognitionMetadata_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_RecognitionMetadata_descriptor,
        new String[] { "MicrophoneDistance", "RecordingDeviceName", });
    internal_static_sogou_speech_asr_v1_SpeechContext_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_sogou_speech_asr_v1_SpeechContext_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_SpeechContext_descriptor,
        new String[] { "Phrases", });
    internal_static_sogou_speech_asr_v1_RecognitionAudio_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Same rule as the other lists: names are fields first, then any oneofs, each group in
    // declaration order.
    internal_static_sogou_speech_asr_v1_RecognitionAudio_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_RecognitionAudio_descriptor,
        new String[] { "Content", "Uri", "AudioSource", });
    internal_static_sogou_speech_asr_v1_RecognizeResponse_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_sogou_speech_asr_v1_RecognizeResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_RecognizeResponse_descriptor,
        new String[] { "Results", });
    // Index 9. Its nested entry type is fetched next from this descriptor, not from the file's
    // top-level list.
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_descriptor,
        new String[] { "Results", "Extra", });
    // Nested type 0 of the response message. Map-entry types always carry exactly two fields, so
    // the table lists Key then Value.
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_ExtraEntry_descriptor =
      internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_descriptor.getNestedTypes().get(0);
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_ExtraEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_LongRunningRecognizeResponse_ExtraEntry_descriptor,
        new String[] { "Key", "Value", });
    // Index 10 follows 9 directly even though an entry type was read in between. Nested types are
    // not counted in getMessageTypes(), so the top-level numbering does not skip.
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeMetadata_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_sogou_speech_asr_v1_LongRunningRecognizeMetadata_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_LongRunningRecognizeMetadata_descriptor,
        new String[] { "ProgressPercent", "StartTime", "LastUpdateTime", });
    internal_static_sogou_speech_asr_v1_StreamingRecognizeResponse_descriptor =
      getDescriptor().getMessageTypes().get(11);
    // The three names must match this message's fields plus oneofs by position, like every table
    // above.
    internal_static_sogou_speech_asr_v1_StreamingRecognizeResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_StreamingRecognizeResponse_descriptor,
        new String[] { "Error", "Results", "SpeechEventType", });
    // Index 12; its map-entry type is taken next from its own nested types, at position 0.
    internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_descriptor =
      getDescriptor().getMessageTypes().get(12);
    internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_descriptor,
        new String[] { "Alternatives", "IsFinal", "Stability", "Extra", });
    // Same pattern as the other entry types: nested position 0 of the parent, with a Key and Value
    // table.
    internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_ExtraEntry_descriptor =
      internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_descriptor.getNestedTypes().get(0);
    internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_ExtraEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_StreamingRecognitionResult_ExtraEntry_descriptor,
        new String[] { "Key", "Value", });
    // Index 13; as with 12, a nested entry type follows, and the top-level count does not change.
    internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_descriptor =
      getDescriptor().getMessageTypes().get(13);
    internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_descriptor,
        new String[] { "Alternatives", "Extra", });
    internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_ExtraEntry_descriptor =
      internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_descriptor.getNestedTypes().get(0);
    internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_ExtraEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_SpeechRecognitionResult_ExtraEntry_descriptor,
        new String[] { "Key", "Value", });
    // Index 14; four names, the last of which, Extra, is backed by the entry type read next.
    internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_descriptor =
      getDescriptor().getMessageTypes().get(14);
    internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_descriptor,
        new String[] { "Transcript", "Confidence", "Words", "Extra", });
    // The last nested entry lookup; every parent read through getNestedTypes() uses position 0, so
    // each has that entry type as its first nested type.
    internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_ExtraEntry_descriptor =
      internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_descriptor.getNestedTypes().get(0);
    internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_ExtraEntry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_SpeechRecognitionAlternative_ExtraEntry_descriptor,
        new String[] { "Key", "Value", });
    // Index 15 is the highest top-level index read here. Asking for an index at or beyond the size
    // of the list would throw IndexOutOfBoundsException during class initialization.
    internal_static_sogou_speech_asr_v1_WordInfo_descriptor =
      getDescriptor().getMessageTypes().get(15);
    // The final table; after this line every static final field declared above has been assigned,
    // as Java requires before the static block ends.
    internal_static_sogou_speech_asr_v1_WordInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_sogou_speech_asr_v1_WordInfo_descriptor,
        new String[] { "StartTime", "EndTime", "Word", });
    // Each call returns a dependency's file descriptor, and the result is dropped. The calls only
    // trigger those classes' static initialization, which Java runs at most once per class, so
    // nothing is rebuilt here.
    com.google.protobuf.AnyProto.getDescriptor();
    com.google.protobuf.DurationProto.getDescriptor();
    com.google.protobuf.TimestampProto.getDescriptor();
    com.google.v1.rpc.StatusProto.getDescriptor();
    com.evrovan.speech.longrunning.OperationsProto.getDescriptor();
  }


}
