package com.obvovan.mfc.gcp.descriptor;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

public final class LocalSettingsProto {
    private static Descriptors.FileDescriptor descriptor;
    private static Descriptors.Descriptor internal_static_LocalSettings_Settings_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_LocalSettings_Settings_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_LocalSettings_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_LocalSettings_fieldAccessorTable;

    // Builds the file descriptor from the serialized proto definition and wires up the message descriptors.
    static {
        final String[] descriptorData = new String[]{"\n\u0018LocalSettingsProto.proto\"\u009a\u0002\n\rLocalSettings\u0012(\n\u0007current\u0018\u0001 \u0001(\u000b2\u0017.LocalSettings.Settings\u0012(\n\u0007pending\u0018\u0002 \u0001(\u000b2\u0017.LocalSettings.Settings\u001a\u00b4\u0001\n\bSettings\u0012\u0017\n\u000flocal_discovery\u0018\u0001 \u0001(\b\u0012\u001c\n\u0014access_token_enabled\u0018\u0002 \u0001(\b\u0012'\n\u001fprinter__local_printing_enabled\u0018\u0003 \u0001(\b\u0012,\n$printer__conversion_printing_enabled\u0018\u0004 \u0001(\b\u0012\u001a\n\u0012xmpp_timeout_value\u0018\u0005 \u0001(\u0005B\u0002H\u0002"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                LocalSettingsProto.descriptor = root;
                LocalSettingsProto.internal_static_LocalSettings_descriptor = (Descriptors.Descriptor) LocalSettingsProto.getDescriptor().getMessageTypes().get(0);
                LocalSettingsProto.internal_static_LocalSettings_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(LocalSettingsProto.internal_static_LocalSettings_descriptor, new String[]{"Current", "Pending"});
                LocalSettingsProto.internal_static_LocalSettings_Settings_descriptor = (Descriptors.Descriptor) LocalSettingsProto.internal_static_LocalSettings_descriptor.getNestedTypes().get(0);
                LocalSettingsProto.internal_static_LocalSettings_Settings_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(LocalSettingsProto.internal_static_LocalSettings_Settings_descriptor, new String[]{"LocalDiscovery", "AccessTokenEnabled", "PrinterLocalPrintingEnabled", "PrinterConversionPrintingEnabled", "XmppTimeoutValue"});
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }

    private LocalSettingsProto() {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
    }

    public static final class LocalSettings extends GeneratedMessage implements LocalSettingsOrBuilder {
        public static final int CURRENT_FIELD_NUMBER = 1;
        public static final int PENDING_FIELD_NUMBER = 2;
        public static Parser<LocalSettings> PARSER = new AbstractParser<LocalSettings>() {
            @Override
            public LocalSettings parsePartialFrom(CodedInputStream input,
                                         ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    Builder builder = LocalSettings.newBuilder();
                    try {
                        builder.mergeFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e.getMessage())
                            .setUnfinishedMessage(builder.buildPartial());
                    }
                    return builder.buildPartial();
            }
        };
        private static final LocalSettings defaultInstance = new LocalSettings(true);
        private final UnknownFieldSet unknownFields;
        private Settings current_;
        private int bitField0_;
        private Settings pending_;

        static {
            defaultInstance.initFields();
        }

        private LocalSettings(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private LocalSettings(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static LocalSettings getDefaultInstance() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return LocalSettingsProto.internal_static_LocalSettings_descriptor;
        }

        private void initFields() {
            this.current_ = Settings.getDefaultInstance();
            this.pending_ = Settings.getDefaultInstance();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public static LocalSettings parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static LocalSettings parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public Settings getCurrent() {
            return this.current_;
        }

        public SettingsOrBuilder getCurrentOrBuilder() {
            return this.current_;
        }

        public Parser<LocalSettings> getParserForType() {
            return PARSER;
        }

        public Settings getPending() {
            return this.pending_;
        }

        public SettingsOrBuilder getPendingOrBuilder() {
            return this.pending_;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public boolean hasCurrent() {
            return (this.bitField0_ & 1) == 1;
        }

        public boolean hasPending() {
            return (this.bitField0_ & 2) == 2;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return LocalSettingsProto.internal_static_LocalSettings_fieldAccessorTable.ensureFieldAccessorsInitialized(LocalSettings.class, Builder.class);
        }

        public static Builder newBuilder(LocalSettings prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public static LocalSettings parseDelimitedFrom(InputStream input,
                                                       ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static LocalSettings parseFrom(ByteString data,
                                              ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static LocalSettings parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public LocalSettings getDefaultInstanceForType() {
            return defaultInstance;
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        public static LocalSettings parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static LocalSettings parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public static LocalSettings parseFrom(InputStream input,
                                              ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static LocalSettings parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static LocalSettings parseFrom(CodedInputStream input,
                                              ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static final class Settings extends GeneratedMessage implements SettingsOrBuilder {
            public static final int ACCESS_TOKEN_ENABLED_FIELD_NUMBER = 2;
            public static final int LOCAL_DISCOVERY_FIELD_NUMBER = 1;
            public static final int PRINTER__CONVERSION_PRINTING_ENABLED_FIELD_NUMBER = 4;
            public static final int PRINTER__LOCAL_PRINTING_ENABLED_FIELD_NUMBER = 3;
            public static final int XMPP_TIMEOUT_VALUE_FIELD_NUMBER = 5;
            public static Parser<Settings> PARSER = new AbstractParser<Settings>() {
                @Override
                public Settings parsePartialFrom(CodedInputStream input,
                                                 ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    Builder builder = Settings.newBuilder();
                    try {
                        builder.mergeFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e.getMessage())
                            .setUnfinishedMessage(builder.buildPartial());
                    }
                    return builder.buildPartial();
                }
            };
            private static final Settings defaultInstance = new Settings(true);
            private final UnknownFieldSet unknownFields;
            private boolean accessTokenEnabled_;
            private int bitField0_;
            private boolean localDiscovery_;
            private boolean printerConversionPrintingEnabled_;
            private boolean printerLocalPrintingEnabled_;
            private int xmppTimeoutValue_;

            static {
                defaultInstance.initFields();
            }

            private Settings(GeneratedMessage.Builder<?> builder) {
                super(builder);
                this.unknownFields = builder.getUnknownFields();
            }

            private Settings(boolean noInit) {
                this.unknownFields = UnknownFieldSet.getDefaultInstance();
            }

            public static Settings getDefaultInstance() {
                return defaultInstance;
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return internal_static_LocalSettings_Settings_descriptor;
            }

            private void initFields() {
                this.localDiscovery_ = false;
                this.accessTokenEnabled_ = false;
                this.printerLocalPrintingEnabled_ = false;
                this.printerConversionPrintingEnabled_ = false;
                this.xmppTimeoutValue_ = 0;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public static Settings parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
                return PARSER.parseDelimitedFrom(input);
            }

            public static Settings parseFrom(ByteString data) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public boolean getAccessTokenEnabled() {
                return this.accessTokenEnabled_;
            }

            public boolean getLocalDiscovery() {
                return this.localDiscovery_;
            }

            public Parser<Settings> getParserForType() {
                return PARSER;
            }

            public boolean getPrinterConversionPrintingEnabled() {
                return this.printerConversionPrintingEnabled_;
            }

            public boolean getPrinterLocalPrintingEnabled() {
                return this.printerLocalPrintingEnabled_;
            }

            public final UnknownFieldSet getUnknownFields() {
                return this.unknownFields;
            }

            public int getXmppTimeoutValue() {
                return this.xmppTimeoutValue_;
            }

            public boolean hasAccessTokenEnabled() {
                return (this.bitField0_ & 2) == 2;
            }

            public boolean hasLocalDiscovery() {
                return (this.bitField0_ & 1) == 1;
            }

            public boolean hasPrinterConversionPrintingEnabled() {
                return (this.bitField0_ & 8) == 8;
            }

            public boolean hasPrinterLocalPrintingEnabled() {
                return (this.bitField0_ & 4) == 4;
            }

            public boolean hasXmppTimeoutValue() {
                return (this.bitField0_ & 16) == 16;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_LocalSettings_Settings_fieldAccessorTable.ensureFieldAccessorsInitialized(Settings.class, Builder.class);
            }

            public static Builder newBuilder(Settings prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public static Settings parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return PARSER.parseDelimitedFrom(input, extensionRegistry);
            }

            public static Settings parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static Settings parseFrom(byte[] data) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public Settings getDefaultInstanceForType() {
                return defaultInstance;
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            public static Settings parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public static Settings parseFrom(InputStream input) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(input);
            }

            protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
                return new Builder(parent);
            }

            public static Settings parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            public static Settings parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(input);
            }

            public static Settings parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            public static final class Builder extends GeneratedMessage.Builder<Builder> implements SettingsOrBuilder {
                private boolean accessTokenEnabled_;
                private int bitField0_;
                private boolean localDiscovery_;
                private boolean printerConversionPrintingEnabled_;
                private boolean printerLocalPrintingEnabled_;
                private int xmppTimeoutValue_;

                private Builder() {
                    this.maybeForceBuilderInitialization();
                }

                private Builder(GeneratedMessage.BuilderParent parent) {
                    super(parent);
                    this.maybeForceBuilderInitialization();
                }

                private static Builder create() {
                    return new Builder();
                }

                public static final Descriptors.Descriptor getDescriptor() {
                    return LocalSettingsProto.internal_static_LocalSettings_Settings_descriptor;
                }

                private void maybeForceBuilderInitialization() {
                }

                public Builder clearAccessTokenEnabled() {
                    this.bitField0_ &= -3;
                    this.accessTokenEnabled_ = false;
                    this.onChanged();
                    return this;
                }

                public Builder clearLocalDiscovery() {
                    this.bitField0_ &= -2;
                    this.localDiscovery_ = false;
                    this.onChanged();
                    return this;
                }

                public Builder clearPrinterConversionPrintingEnabled() {
                    this.bitField0_ &= -9;
                    this.printerConversionPrintingEnabled_ = false;
                    this.onChanged();
                    return this;
                }

                public Builder clearPrinterLocalPrintingEnabled() {
                    this.bitField0_ &= -5;
                    this.printerLocalPrintingEnabled_ = false;
                    this.onChanged();
                    return this;
                }

                public Builder clearXmppTimeoutValue() {
                    this.bitField0_ &= -17;
                    this.xmppTimeoutValue_ = 0;
                    this.onChanged();
                    return this;
                }

                public boolean getAccessTokenEnabled() {
                    return this.accessTokenEnabled_;
                }

                public Descriptors.Descriptor getDescriptorForType() {
                    return LocalSettingsProto.internal_static_LocalSettings_Settings_descriptor;
                }

                public boolean getLocalDiscovery() {
                    return this.localDiscovery_;
                }

                public boolean getPrinterConversionPrintingEnabled() {
                    return this.printerConversionPrintingEnabled_;
                }

                public boolean getPrinterLocalPrintingEnabled() {
                    return this.printerLocalPrintingEnabled_;
                }

                public int getXmppTimeoutValue() {
                    return this.xmppTimeoutValue_;
                }

                public boolean hasAccessTokenEnabled() {
                    return (this.bitField0_ & 2) == 2;
                }

                public boolean hasLocalDiscovery() {
                    return (this.bitField0_ & 1) == 1;
                }

                public boolean hasPrinterConversionPrintingEnabled() {
                    return (this.bitField0_ & 8) == 8;
                }

                public boolean hasPrinterLocalPrintingEnabled() {
                    return (this.bitField0_ & 4) == 4;
                }

                public boolean hasXmppTimeoutValue() {
                    return (this.bitField0_ & 16) == 16;
                }

                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return LocalSettingsProto.internal_static_LocalSettings_Settings_fieldAccessorTable.ensureFieldAccessorsInitialized(Settings.class, Builder.class);
                }

                public Builder setAccessTokenEnabled(boolean value) {
                    this.bitField0_ |= 2;
                    this.accessTokenEnabled_ = value;
                    this.onChanged();
                    return this;
                }

                public Builder setLocalDiscovery(boolean value) {
                    this.bitField0_ |= 1;
                    this.localDiscovery_ = value;
                    this.onChanged();
                    return this;
                }

                public Builder setPrinterConversionPrintingEnabled(boolean value) {
                    this.bitField0_ |= 8;
                    this.printerConversionPrintingEnabled_ = value;
                    this.onChanged();
                    return this;
                }

                public Builder setPrinterLocalPrintingEnabled(boolean value) {
                    this.bitField0_ |= 4;
                    this.printerLocalPrintingEnabled_ = value;
                    this.onChanged();
                    return this;
                }

                public Builder setXmppTimeoutValue(int value) {
                    this.bitField0_ |= 16;
                    this.xmppTimeoutValue_ = value;
                    this.onChanged();
                    return this;
                }

                public Settings build() {
                    Settings result = this.buildPartial();
                    if (!result.isInitialized()) {
                        throw AbstractMessage.Builder.newUninitializedMessageException(result);
                    }
                    return result;
                }

                public Settings buildPartial() {
                    Settings result = new Settings(this);
                    int bitField0_ = this.bitField0_;
                    int from_bitField0_ = 0;
                    if ((bitField0_ & 1) == 1) {
                        from_bitField0_ |= 1;
                    }
                    result.localDiscovery_ = this.localDiscovery_;
                    if ((bitField0_ & 2) == 2) {
                        from_bitField0_ |= 2;
                    }
                    result.accessTokenEnabled_ = this.accessTokenEnabled_;
                    if ((bitField0_ & 4) == 4) {
                        from_bitField0_ |= 4;
                    }
                    result.printerLocalPrintingEnabled_ = this.printerLocalPrintingEnabled_;
                    if ((bitField0_ & 8) == 8) {
                        from_bitField0_ |= 8;
                    }
                    result.printerConversionPrintingEnabled_ = this.printerConversionPrintingEnabled_;
                    if ((bitField0_ & 16) == 16) {
                        from_bitField0_ |= 16;
                    }
                    result.xmppTimeoutValue_ = this.xmppTimeoutValue_;
                    result.bitField0_ = from_bitField0_;
                    this.onBuilt();
                    return result;
                }

                public Settings getDefaultInstanceForType() {
                    return Settings.getDefaultInstance();
                }

                public Builder clear() {
                    super.clear();
                    this.localDiscovery_ = false;
                    int bitField0_ = this.bitField0_;
                    this.accessTokenEnabled_ = false;
                    this.printerLocalPrintingEnabled_ = false;
                    this.printerConversionPrintingEnabled_ = false;
                    this.xmppTimeoutValue_ = 0;
                    this.bitField0_ = bitField0_ & -32;
                    return this;
                }

                public Builder clone() {
                    return create().mergeFrom(this.buildPartial());
                }
            }
        }

        public interface SettingsOrBuilder extends MessageOrBuilder {
            boolean getAccessTokenEnabled();

            boolean getLocalDiscovery();

            boolean getPrinterConversionPrintingEnabled();

            boolean getPrinterLocalPrintingEnabled();

            int getXmppTimeoutValue();

            boolean hasAccessTokenEnabled();

            boolean hasLocalDiscovery();

            boolean hasPrinterConversionPrintingEnabled();

            boolean hasPrinterLocalPrintingEnabled();

            boolean hasXmppTimeoutValue();
        }

        public static final class Builder extends GeneratedMessage.Builder<LocalSettings.Builder> implements LocalSettingsOrBuilder {
            private int bitField0_;
            private SingleFieldBuilder<Settings, Settings.Builder, SettingsOrBuilder> currentBuilder_;
            private Settings current_;
            private SingleFieldBuilder<Settings, Settings.Builder, SettingsOrBuilder> pendingBuilder_;
            private Settings pending_;

            private Builder() {
                this.current_ = Settings.getDefaultInstance();
                this.pending_ = Settings.getDefaultInstance();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                this.current_ = Settings.getDefaultInstance();
                this.pending_ = Settings.getDefaultInstance();
                this.maybeForceBuilderInitialization();
            }

            private static Builder create() {
                return new Builder();
            }

            private SingleFieldBuilder<Settings, Settings.Builder, SettingsOrBuilder> getCurrentFieldBuilder() {
                if (this.currentBuilder_ == null) {
                    currentBuilder_ = new SingleFieldBuilder<>(this.current_, this.getParentForChildren(), this.isClean());
                    this.current_ = null;
                }
                return this.currentBuilder_;
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return LocalSettingsProto.internal_static_LocalSettings_descriptor;
            }

            private SingleFieldBuilder<Settings, Settings.Builder, SettingsOrBuilder> getPendingFieldBuilder() {
                if (this.pendingBuilder_ == null) {
                    this.pendingBuilder_ = new SingleFieldBuilder<>(this.pending_, this.getParentForChildren(), this.isClean());
                    this.pending_ = null;
                }
                return this.pendingBuilder_;
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    this.getCurrentFieldBuilder();
                    this.getPendingFieldBuilder();
                }
            }

            public Builder clearCurrent() {
                if (this.currentBuilder_ == null) {
                    this.current_ = Settings.getDefaultInstance();
                    this.onChanged();
                } else {
                    this.currentBuilder_.clear();
                }
                this.bitField0_ &= -2;
                return this;
            }

            public Builder clearPending() {
                if (this.pendingBuilder_ == null) {
                    this.pending_ = Settings.getDefaultInstance();
                    this.onChanged();
                } else {
                    this.pendingBuilder_.clear();
                }
                this.bitField0_ &= -3;
                return this;
            }

            public Settings getCurrent() {
                return this.currentBuilder_ == null ? this.current_ : this.currentBuilder_.getMessage();
            }

            public Settings.Builder getCurrentBuilder() {
                this.bitField0_ |= 1;
                this.onChanged();
                return this.getCurrentFieldBuilder().getBuilder();
            }

            public SettingsOrBuilder getCurrentOrBuilder() {
                return this.currentBuilder_ != null ? this.currentBuilder_.getMessageOrBuilder() : this.current_;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return LocalSettingsProto.internal_static_LocalSettings_descriptor;
            }

            public Settings getPending() {
                return this.pendingBuilder_ == null ? this.pending_ : this.pendingBuilder_.getMessage();
            }

            public Settings.Builder getPendingBuilder() {
                this.bitField0_ |= 2;
                this.onChanged();
                return this.getPendingFieldBuilder().getBuilder();
            }

            public SettingsOrBuilder getPendingOrBuilder() {
                return this.pendingBuilder_ != null ? this.pendingBuilder_.getMessageOrBuilder() : this.pending_;
            }

            public boolean hasCurrent() {
                return (this.bitField0_ & 1) == 1;
            }

            public boolean hasPending() {
                return (this.bitField0_ & 2) == 2;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return LocalSettingsProto.internal_static_LocalSettings_fieldAccessorTable.ensureFieldAccessorsInitialized(LocalSettings.class, Builder.class);
            }

            public Builder mergeCurrent(Settings value) {
                if (this.currentBuilder_ == null) {
                    if ((this.bitField0_ & 1) == 1 && this.current_ != Settings.getDefaultInstance()) {
                        this.current_ = Settings.newBuilder(this.current_).mergeFrom(value).buildPartial();
                    } else {
                        this.current_ = value;
                    }

                    this.onChanged();
                } else {
                    this.currentBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 1;
                return this;
            }

            public Builder mergePending(Settings value) {
                if (this.pendingBuilder_ == null) {
                    if ((this.bitField0_ & 2) == 2 && this.pending_ != Settings.getDefaultInstance()) {
                        this.pending_ = Settings.newBuilder(this.pending_).mergeFrom(value).buildPartial();
                    } else {
                        this.pending_ = value;
                    }

                    this.onChanged();
                } else {
                    this.pendingBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public Builder setCurrent(Settings value) {
                if (this.currentBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.current_ = value;
                    this.onChanged();
                } else {
                    this.currentBuilder_.setMessage(value);
                }

                this.bitField0_ |= 1;
                return this;
            }

            public Builder setPending(Settings value) {
                if (this.pendingBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.pending_ = value;
                    this.onChanged();
                } else {
                    this.pendingBuilder_.setMessage(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public LocalSettings build() {
                LocalSettings result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }

                return result;
            }

            public LocalSettings buildPartial() {
                LocalSettings result = new LocalSettings(this);
                int bitField0_ = this.bitField0_;
                int from_bitField0_ = 0;
                if ((bitField0_ & 1) == 1) {
                    from_bitField0_ |= 1;
                }

                if (this.currentBuilder_ == null) {
                    result.current_ = this.current_;
                } else {
                    result.current_ = this.currentBuilder_.build();
                }

                if ((bitField0_ & 2) == 2) {
                    from_bitField0_ |= 2;
                }

                if (this.pendingBuilder_ == null) {
                    result.pending_ = this.pending_;
                } else {
                    result.pending_ = this.pendingBuilder_.build();
                }

                result.bitField0_ = from_bitField0_;
                this.onBuilt();
                return result;
            }

            public LocalSettings getDefaultInstanceForType() {
                return LocalSettings.getDefaultInstance();
            }

            public Builder clear() {
                super.clear();
                if (this.currentBuilder_ == null) {
                    this.current_ = Settings.getDefaultInstance();
                } else {
                    this.currentBuilder_.clear();
                }

                this.bitField0_ &= -2;
                if (this.pendingBuilder_ == null) {
                    this.pending_ = Settings.getDefaultInstance();
                } else {
                    this.pendingBuilder_.clear();
                }

                this.bitField0_ &= -3;
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(this.buildPartial());
            }

            public Builder setCurrent(Settings.Builder builderForValue) {
                if (this.currentBuilder_ == null) {
                    this.current_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.currentBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 1;
                return this;
            }

            public Builder setPending(Settings.Builder builderForValue) {
                if (this.pendingBuilder_ == null) {
                    this.pending_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.pendingBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 2;
                return this;
            }
        }
    }

    public interface LocalSettingsOrBuilder extends MessageOrBuilder {
        LocalSettings.Settings getCurrent();

        LocalSettings.SettingsOrBuilder getCurrentOrBuilder();

        LocalSettings.Settings getPending();

        LocalSettings.SettingsOrBuilder getPendingOrBuilder();

        boolean hasCurrent();

        boolean hasPending();
    }
}
