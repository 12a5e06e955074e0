/*
 * Defines a protocol-buffers message that carries a required msgType string, an optional clientId
 * string and a repeated list of MobileRcvMessageProtocol entries, together with its Builder and
 * the runtime descriptor that describes it. Incoming bytes go through PARSER into a private
 * constructor, which reads tags until the end of input, fills the fields and records which strings
 * were present in bitField0_. writeTo and getSerializedSize emit the same fields in field-number
 * order. A Builder collects values, then buildPartial copies them into an immutable message, and
 * build also rejects a message that lacks msgType or holds an uninitialized nested entry. The
 * static block at the bottom sets the descriptor and field accessor table that the reflective
 * methods rely on, and building it needs MobileRcvMessageProtocolProto's descriptor.
 */
package com.lorsanex.xhmobile.xhpush.common.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MobileDownProtocolProto {
  private MobileDownProtocolProto() {}
  /**
   * No extensions are declared here, so nothing is added to the registry; callers can still invoke
   * it alongside other files' registration methods.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the message and its Builder, so code that only reads fields accepts
   * either one.
   */
  public interface MobileDownProtocolOrBuilder
      extends MessageOrBuilder {

	    // required string msgType = 1;
	    boolean hasMsgType();
	    String getMsgType();
	    ByteString getMsgTypeBytes();

	    // optional string clientId = 2;
	    boolean hasClientId();
	    String getClientId();
	    ByteString getClientIdBytes();

	    // repeated .com.lorsanex.xhmobile.xhpush.common.proto.MobileRcvMessageProtocol receiveMsg = 3;
	    List<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol> 
	        getReceiveMsgList();
	    MobileRcvMessageProtocolProto.MobileRcvMessageProtocol getReceiveMsg(int index);
	    int getReceiveMsgCount();
	    List<? extends MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder> 
	        getReceiveMsgOrBuilderList();
	    MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder getReceiveMsgOrBuilder(
	        int index);
  }
  /**
   * Immutable message; each string field is held as an Object that is either a String or a
   * ByteString and is converted lazily on first access in the other form.
   */
  public static final class MobileDownProtocol extends
      GeneratedMessage
      implements MobileDownProtocolOrBuilder {
    // Use MobileDownProtocol.newBuilder() to construct.
    private MobileDownProtocol(GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Unknown fields gathered by the builder carry over so they are written back out by writeTo.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance; its fields are filled afterwards by initFields in the
     * static block below.
     */
    private MobileDownProtocol(boolean noInit) {
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }
    
    /**
     * Has every field at its default and no presence bits; Builder.mergeFrom compares against it
     * by identity and skips the merge.
     */
    private static final MobileDownProtocol defaultInstance;
    public static MobileDownProtocol getDefaultInstance() {
      return defaultInstance;
    }
    
    public MobileDownProtocol getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER; it fills fields directly, because a message is immutable
     * only once construction finishes.
     */
    private MobileDownProtocol(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets defaults first, so fields missing from the input read as "" or an empty list rather
      // than null.
      initFields();
      // Records whether the list was replaced by a fresh ArrayList during this parse; it is
      // separate from the presence bits in bitField0_ and decides whether the list must be wrapped
      // read-only at the end.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag is (field number << 3) | wire type, and 0 means end of input; for example field
          // 3 as length-delimited gives 3 << 3 | 2 = 26.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Although it appears first, default only matches tags not named by the other case
            // labels. Unrecognised fields are kept in unknownFields so they round-trip, and a
            // false return from parseUnknownField, as for an end-group tag, ends the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // Raw bytes are stored and decoded to a String only when getMsgType is called; if
              // the tag repeats, the last value wins.
              bitField0_ |= 0x00000001;
              msgType_ = input.readBytes();
              break;
            }
            case 18: {
              // Same handling as msgType, under presence bit 0x2.
              bitField0_ |= 0x00000002;
              clientId_ = input.readBytes();
              break;
            }
            case 26: {
              // The first entry swaps the shared immutable empty list for a private ArrayList;
              // later entries only append.
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                pushedMsg_ = new ArrayList<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol>();
                mutable_bitField0_ |= 0x00000004;
              }
              pushedMsg_.add(input.readMessage(MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message so Builder.mergeFrom can keep what was read before
        // the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other stream failures are reported as the protobuf exception type, also carrying the
        // partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on failure as well, so even a partial message that escapes through the exception
        // has a read-only list and built unknown fields.
        if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
          pushedMsg_ = Collections.unmodifiableList(pushedMsg_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return MobileDownProtocolProto.internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_descriptor;
    }
    
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MobileDownProtocolProto.internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MobileDownProtocol.class, MobileDownProtocol.Builder.class);
    }
    
    /**
     * Every static parseFrom overload and Builder.mergeFrom(CodedInputStream, ...) go through this
     * parser.
     */
    public static Parser<MobileDownProtocol> PARSER =
        new AbstractParser<MobileDownProtocol>() {
      public MobileDownProtocol parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new MobileDownProtocol(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<MobileDownProtocol> getParserForType() {
      return PARSER;
    }
    
    /**
     * Bit 0x1 marks msgType as present and 0x2 marks clientId; the list has no presence bit in the
     * message, where its emptiness stands in.
     */
    private int bitField0_;
    // required string msgType = 1;
    public static final int MSGTYPE_FIELD_NUMBER = 1;
    private Object msgType_;
    public boolean hasMsgType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * On a ByteString the bytes are decoded, and the String is cached only when they are valid
     * UTF-8, so for invalid input getMsgTypeBytes still returns the exact bytes received.
     */
    public String getMsgType() {
      Object ref = msgType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          msgType_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes once and keeps the ByteString, so later calls from writeTo and getSerializedSize
     * reuse it instead of encoding again.
     */
    public ByteString getMsgTypeBytes() {
      Object ref = msgType_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        msgType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string clientId = 2;
    public static final int CLIENTID_FIELD_NUMBER = 2;
    private Object clientId_;
    public boolean hasClientId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Same lazy decode and conditional caching as getMsgType.
     */
    public String getClientId() {
      Object ref = clientId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          clientId_ = s;
        }
        return s;
      }
    }
    public ByteString getClientIdBytes() {
      Object ref = clientId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        clientId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // repeated .com.lorsanex.xhmobile.xhpush.common.proto.MobileRcvMessageProtocol receiveMsg = 3;
    public static final int RECEIVEMSG_FIELD_NUMBER = 3;
    /**
     * Backs the receiveMsg accessors despite its name; in a message it is read-only, being either
     * the shared empty list, a list wrapped by the parser or buildPartial, or a list built by the
     * field builder.
     */
    private List<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol> pushedMsg_;
    /**
     * Returns the internal list itself; callers cannot modify it because it is read-only.
     */
    public List<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol> getReceiveMsgList() {
      return pushedMsg_;
    }
    public List<? extends MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder> 
        getReceiveMsgOrBuilderList() {
      return pushedMsg_;
    }
    public int getReceiveMsgCount() {
      return pushedMsg_.size();
    }
    public MobileRcvMessageProtocolProto.MobileRcvMessageProtocol getReceiveMsg(int index) {
      return pushedMsg_.get(index);
    }
    public MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder getReceiveMsgOrBuilder(
        int index) {
      return pushedMsg_.get(index);
    }
    
    private void initFields() {
      msgType_ = "";
      clientId_ = "";
      pushedMsg_ = Collections.emptyList();
    }
    /**
     * -1 means not yet computed, 0 false and 1 true; caching works because a message's fields do
     * not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      // Only msgType is required; an absent clientId does not affect the result.
      if (!hasMsgType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Each nested entry must itself report initialized, so one incomplete entry makes the whole
      // message incomplete.
      for (int i = 0; i < getReceiveMsgCount(); i++) {
        if (!getReceiveMsg(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computes and caches this message's size, and through computeMessageSize each nested
      // entry's size, before writeMessage needs those lengths for its prefixes.
      getSerializedSize();
      // Fields are written only when their presence bit is set, so a clientId set explicitly to ""
      // is written while a default one is not.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getMsgTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getClientIdBytes());
      }
      for (int i = 0; i < pushedMsg_.size(); i++) {
        output.writeMessage(3, pushedMsg_.get(i));
      }
      // Unknown fields kept from parsing go last, after all known fields.
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag, length prefix and payload for each present field; for example msgType "ab" takes 1
     * tag byte, 1 length byte and 2 data bytes, which is 4.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getMsgTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getClientIdBytes());
      }
      for (int i = 0; i < pushedMsg_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(3, pushedMsg_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      // Memoized for the same reason as memoizedIsInitialized; writeTo relies on this cache.
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * The parseFrom overloads delegate to PARSER, and they throw when the parsed message is not
     * initialized, e.g. when msgType is absent.
     */
    public static MobileDownProtocol parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MobileDownProtocol parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MobileDownProtocol parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MobileDownProtocol parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MobileDownProtocol parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static MobileDownProtocol parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, so several messages can be read back to back from one
     * stream.
     */
    public static MobileDownProtocol parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static MobileDownProtocol parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static MobileDownProtocol parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static MobileDownProtocol parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from an empty builder and merges the prototype, so only the prototype's present
     * fields and its list entries are copied.
     */
    public static Builder newBuilder(MobileDownProtocol prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Creates a builder attached to a parent builder, which is informed through onChanged when
     * this one is modified.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of the message. The list lives either in pushedMsg_ or, once nested
     * builders are requested, in pushedMsgBuilder_, and only one of them is active at a time. In
     * this class bit 0x4 means pushedMsg_ is a private ArrayList that the builder may modify in
     * place.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements MobileDownProtocolOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return MobileDownProtocolProto.internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MobileDownProtocolProto.internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                MobileDownProtocol.class, MobileDownProtocol.Builder.class);
      }
      
      // Construct using MobileDownProtocol.newBuilder()
      private Builder() {
        super();
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // When the library flag is on, the list moves into the field-builder form right away
        // rather than on first request.
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getReceiveMsgFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Clears both presence bits and empties the list in whichever form is active.
       */
      public Builder clear() {
        super.clear();
        msgType_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        clientId_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        if (pushedMsgBuilder_ == null) {
          pushedMsg_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          pushedMsgBuilder_.clear();
        }
        return this;
      }
      
      /**
       * Goes through buildPartial, so cloning works even while msgType is still unset.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor
          getDescriptorForType() {
        return MobileDownProtocol.getDescriptor();
      }
      
      public MobileDownProtocol getDefaultInstanceForType() {
        return MobileDownProtocol.getDefaultInstance();
      }
      
      /**
       * Throws an uninitialized-message exception when msgType is missing or a nested entry is
       * incomplete; use buildPartial to skip that check.
       */
      public MobileDownProtocol build() {
        MobileDownProtocol result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies only presence bits 0x1 and 0x2; string values are copied even when unset, in which
       * case they hold the defaults.
       */
      public MobileDownProtocol buildPartial() {
        MobileDownProtocol result = new MobileDownProtocol(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.msgType_ = msgType_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.clientId_ = clientId_;
        if (pushedMsgBuilder_ == null) {
          // The list is handed to the message read-only and the mutable bit is cleared, so the
          // builder's next change first copies the list through ensureReceiveMsgIsMutable rather
          // than altering the built message.
          if (((bitField0_ & 0x00000004) == 0x00000004)) {
            pushedMsg_ = Collections.unmodifiableList(pushedMsg_);
            bitField0_ = (bitField0_ & ~0x00000004);
          }
          result.pushedMsg_ = pushedMsg_;
        } else {
          result.pushedMsg_ = pushedMsgBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        // Notifies any parent builder that this builder's current state has been built.
        onBuilt();
        return result;
      }
      
      /**
       * A message of this same type takes the field-by-field merge below; any other message goes
       * through the superclass's descriptor-based merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof MobileDownProtocol) {
          return mergeFrom((MobileDownProtocol)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Present strings in other overwrite this builder's values, and lists are concatenated; e.g.
       * 2 entries here plus 3 in other gives 5, with this builder's 2 first.
       */
      public Builder mergeFrom(MobileDownProtocol other) {
        if (other == MobileDownProtocol.getDefaultInstance()) return this;
        if (other.hasMsgType()) {
          bitField0_ |= 0x00000001;
          msgType_ = other.msgType_;
          onChanged();
        }
        if (other.hasClientId()) {
          bitField0_ |= 0x00000002;
          clientId_ = other.clientId_;
          onChanged();
        }
        if (pushedMsgBuilder_ == null) {
          if (!other.pushedMsg_.isEmpty()) {
            // If this builder's list is empty, other's read-only list is shared without copying,
            // and the mutable bit is cleared so a later add copies it first.
            if (pushedMsg_.isEmpty()) {
              pushedMsg_ = other.pushedMsg_;
              bitField0_ = (bitField0_ & ~0x00000004);
            } else {
              ensureReceiveMsgIsMutable();
              pushedMsg_.addAll(other.pushedMsg_);
            }
            onChanged();
          }
        } else {
          if (!other.pushedMsg_.isEmpty()) {
            // An empty field builder is dropped and other's list adopted directly; the field
            // builder is recreated only when the library flag requires it.
            if (pushedMsgBuilder_.isEmpty()) {
              pushedMsgBuilder_.dispose();
              pushedMsgBuilder_ = null;
              pushedMsg_ = other.pushedMsg_;
              bitField0_ = (bitField0_ & ~0x00000004);
              pushedMsgBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getReceiveMsgFieldBuilder() : null;
            } else {
              pushedMsgBuilder_.addAllMessages(other.pushedMsg_);
            }
          }
        }
        // Unknown fields from other are merged as well.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Not memoized as it is in the message, because builder fields can change between calls.
       */
      public final boolean isInitialized() {
        if (!hasMsgType()) {
          
          return false;
        }
        for (int i = 0; i < getReceiveMsgCount(); i++) {
          if (!getReceiveMsg(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }
      
      /**
       * Whatever was parsed is merged in the finally block, even a partial message recovered from
       * the exception, so after a throw the builder may hold some of the input.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        MobileDownProtocol parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (MobileDownProtocol) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      
      private int bitField0_;
      
      // required string msgType = 1;
      private Object msgType_ = "";
      public boolean hasMsgType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Unlike the message's getter, this one always caches the decoded String, even for invalid
       * UTF-8.
       */
      public String getMsgType() {
        Object ref = msgType_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          msgType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString getMsgTypeBytes() {
        Object ref = msgType_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          msgType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Rejects null and sets presence bit 0x1.
       */
      public Builder setMsgType(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        msgType_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears presence and restores the default value taken from the default instance.
       */
      public Builder clearMsgType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        msgType_ = getDefaultInstance().getMsgType();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes without UTF-8 validation; decoding happens only when getMsgType is
       * called.
       */
      public Builder setMsgTypeBytes(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        msgType_ = value;
        onChanged();
        return this;
      }
      
      // optional string clientId = 2;
      private Object clientId_ = "";
      public boolean hasClientId() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getClientId() {
        Object ref = clientId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          clientId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString getClientIdBytes() {
        Object ref = clientId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          clientId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Rejects null and sets presence bit 0x2.
       */
      public Builder setClientId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        clientId_ = value;
        onChanged();
        return this;
      }
      public Builder clearClientId() {
        bitField0_ = (bitField0_ & ~0x00000002);
        clientId_ = getDefaultInstance().getClientId();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes unchecked, like setMsgTypeBytes.
       */
      public Builder setClientIdBytes(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        clientId_ = value;
        onChanged();
        return this;
      }
      
      // repeated .com.lorsanex.xhmobile.xhpush.common.proto.MobileRcvMessageProtocol receiveMsg = 3;
      private List<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol> pushedMsg_ =
        Collections.emptyList();
      /**
       * Copy-on-write: if the list is shared, such as one adopted in mergeFrom or the empty
       * default, it is first copied into a private ArrayList, so the other message stays
       * unchanged.
       */
      private void ensureReceiveMsgIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          pushedMsg_ = new ArrayList<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol>(pushedMsg_);
          bitField0_ |= 0x00000004;
         }
      }
      
      /**
       * Null until getReceiveMsgFieldBuilder runs; after that pushedMsg_ is null and every list
       * method goes through this object.
       */
      private RepeatedFieldBuilder<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder, MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder> pushedMsgBuilder_;
      
      public List<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol> getReceiveMsgList() {
        if (pushedMsgBuilder_ == null) {
          // Wraps the list so callers cannot change the builder's list without going through its
          // methods.
          return Collections.unmodifiableList(pushedMsg_);
        } else {
          return pushedMsgBuilder_.getMessageList();
        }
      }
      public int getReceiveMsgCount() {
        if (pushedMsgBuilder_ == null) {
          return pushedMsg_.size();
        } else {
          return pushedMsgBuilder_.getCount();
        }
      }
      public MobileRcvMessageProtocolProto.MobileRcvMessageProtocol getReceiveMsg(int index) {
        if (pushedMsgBuilder_ == null) {
          return pushedMsg_.get(index);
        } else {
          return pushedMsgBuilder_.getMessage(index);
        }
      }
      /**
       * The index must address an existing entry, as for List.set; otherwise an
       * IndexOutOfBoundsException is thrown.
       */
      public Builder setReceiveMsg(
          int index, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol value) {
        if (pushedMsgBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureReceiveMsgIsMutable();
          pushedMsg_.set(index, value);
          onChanged();
        } else {
          pushedMsgBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setReceiveMsg(
          int index, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder builderForValue) {
        if (pushedMsgBuilder_ == null) {
          ensureReceiveMsgIsMutable();
          // Builds the nested builder with build(), so an incomplete nested entry throws here.
          pushedMsg_.set(index, builderForValue.build());
          onChanged();
        } else {
          pushedMsgBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addReceiveMsg(MobileRcvMessageProtocolProto.MobileRcvMessageProtocol value) {
        if (pushedMsgBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureReceiveMsgIsMutable();
          pushedMsg_.add(value);
          onChanged();
        } else {
          pushedMsgBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addReceiveMsg(
          int index, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol value) {
        if (pushedMsgBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureReceiveMsgIsMutable();
          // Inserts at index and shifts later entries right; index may equal the current size,
          // which appends.
          pushedMsg_.add(index, value);
          onChanged();
        } else {
          pushedMsgBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addReceiveMsg(
          MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder builderForValue) {
        if (pushedMsgBuilder_ == null) {
          ensureReceiveMsgIsMutable();
          pushedMsg_.add(builderForValue.build());
          onChanged();
        } else {
          pushedMsgBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addReceiveMsg(
          int index, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder builderForValue) {
        if (pushedMsgBuilder_ == null) {
          ensureReceiveMsgIsMutable();
          pushedMsg_.add(index, builderForValue.build());
          onChanged();
        } else {
          pushedMsgBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addAllReceiveMsg(
          Iterable<? extends MobileRcvMessageProtocolProto.MobileRcvMessageProtocol> values) {
        if (pushedMsgBuilder_ == null) {
          ensureReceiveMsgIsMutable();
          // Appends the values in iteration order after the existing entries.
          GeneratedMessage.Builder.addAll(values, pushedMsg_);
          onChanged();
        } else {
          pushedMsgBuilder_.addAllMessages(values);
        }
        return this;
      }
      public Builder clearReceiveMsg() {
        if (pushedMsgBuilder_ == null) {
          // Returns to the shared immutable empty list and clears the mutable bit, so the next add
          // allocates a new list.
          pushedMsg_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000004);
          onChanged();
        } else {
          pushedMsgBuilder_.clear();
        }
        return this;
      }
      public Builder removeReceiveMsg(int index) {
        if (pushedMsgBuilder_ == null) {
          ensureReceiveMsgIsMutable();
          pushedMsg_.remove(index);
          onChanged();
        } else {
          pushedMsgBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches this builder's list to the field-builder form, which it keeps from then on.
       */
      public MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder getReceiveMsgBuilder(
          int index) {
        return getReceiveMsgFieldBuilder().getBuilder(index);
      }
      public MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder getReceiveMsgOrBuilder(
          int index) {
        // Uses the plain list or the field builder, depending on which form is active.
        if (pushedMsgBuilder_ == null) {
          return pushedMsg_.get(index);  } else {
          return pushedMsgBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder> 
           getReceiveMsgOrBuilderList() {
        if (pushedMsgBuilder_ != null) {
          return pushedMsgBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(pushedMsg_);
        }
      }
      public MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder addReceiveMsgBuilder() {
        // Appends an entry that starts from the nested type's default instance and returns its
        // builder for editing in place.
        return getReceiveMsgFieldBuilder().addBuilder(
            MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.getDefaultInstance());
      }
      public MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder addReceiveMsgBuilder(
          int index) {
        return getReceiveMsgFieldBuilder().addBuilder(
            index, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.getDefaultInstance());
      }
      public List<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder> 
           getReceiveMsgBuilderList() {
        // Also switches the list to the field-builder form.
        return getReceiveMsgFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilder<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder, MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder> 
          getReceiveMsgFieldBuilder() {
        if (pushedMsgBuilder_ == null) {
          // Passes the current list together with whether this builder owns it, so the field
          // builder knows whether it must copy the list before changing it.
          pushedMsgBuilder_ = new RepeatedFieldBuilder<MobileRcvMessageProtocolProto.MobileRcvMessageProtocol, MobileRcvMessageProtocolProto.MobileRcvMessageProtocol.Builder, MobileRcvMessageProtocolProto.MobileRcvMessageProtocolOrBuilder>(
                  pushedMsg_,
                  ((bitField0_ & 0x00000004) == 0x00000004),
                  getParentForChildren(),
                  isClean());
          // Nulled so that no stale second copy of the entries remains; every list accessor checks
          // pushedMsgBuilder_ first.
          pushedMsg_ = null;
        }
        return pushedMsgBuilder_;
      }
      
      // @@protoc_insertion_point(builder_scope:com.lorsanex.xhmobile.xhpush.common.proto.MobileDownProtocol)
    }
    
    static {
      // Built through the noInit constructor and then given defaults by initFields.
      defaultInstance = new MobileDownProtocol(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.lorsanex.xhmobile.xhpush.common.proto.MobileDownProtocol)
  }
  
  /**
   * Both are assigned by the descriptor assigner in the static block below and are null until it
   * runs.
   */
  private static Descriptors.Descriptor
    internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_fieldAccessorTable;
  
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the file's descriptor, split across concatenated string literals; it is
    // only parsed by the library call below.
    String[] descriptorData = {
      "\n\030MobileDownProtocol.proto\022)com.lorsanex" +
      ".xhmobile.xhpush.common.proto\032\036MobileRcv" +
      "MessageProtocol.proto\"\220\001\n\022MobileDownProt" +
      "ocol\022\017\n\007msgType\030\001 \002(\t\022\020\n\010clientId\030\002 \001(\t\022" +
      "W\n\nreceiveMsg\030\003 \003(\0132C.com.lorsanex.xhmob" +
      "ile.xhpush.common.proto.MobileRcvMessage" +
      "ProtocolBD\n)com.lorsanex.xhmobile.xhpush" +
      ".common.protoB\027MobileDownProtocolProto"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        // Called with the built file descriptor; it stores it, takes the first message type and
        // builds the accessor table, whose names are matched to accessor methods such as
        // getMsgType and hasMsgType.
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_com_lorsanex_xhmobile_xhpush_common_proto_MobileDownProtocol_descriptor,
              new String[] { "MsgType", "ClientId", "ReceiveMsg", });
          // Returns null because no extensions need registering.
          return null;
        }
      };
    // Lists MobileRcvMessageProtocolProto's descriptor as a dependency, so that class is
    // initialized first and the receiveMsg field's type can be resolved.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          MobileRcvMessageProtocolProto.getDescriptor(),
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
