package com.obvovan.mfc.gcp.descriptor;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

public final class CJS {
    private static Descriptors.Descriptor internal_static_JobState_DeviceActionCause_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_JobState_DeviceActionCause_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_JobState_DeviceStateCause_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_JobState_DeviceStateCause_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_JobState_ServiceActionCause_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_JobState_ServiceActionCause_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_JobState_UserActionCause_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_JobState_UserActionCause_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_JobState_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_JobState_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_PrintJobStateDiff_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_PrintJobStateDiff_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_PrintJobState_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_PrintJobState_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_PrintJobUiState_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_PrintJobUiState_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static
    {
        String[] descriptorData=
        {
            "\n\tCJS.proto\"\u00d9\n\n\bJobState\u0012\u001c\n\u0004type\u0018\u0001 \u0001(\u000e2\u000e.JobState.Type\u00124\n\u0011user_action_cause\u0018\u0002 \u0001(\u000b2\u0019.JobState.UserActionCause\u00126\n\u0012device_state_cause\u0018\u0003 \u0001(\u000b2\u001a.JobState.DeviceStateCause\u00128\n\u0013device_action_cause\u0018\u0004 \u0001(\u000b2\u001b.JobState.DeviceActionCause\u0012:\n\u0014service_action_cause\u0018\u0005 \u0001(\u000b2\u001c.JobState.ServiceActionCause\u001a\u0080\u0001\n\u000fUserActionCause\u00129\n\u000baction_code\u0018\u0001 \u0001(\u000e2$.JobState.UserActionCause.ActionCode\"2\n\nActionCode\u0012\r\n\tCANCELLED\u0010\0\u0012\n\n\u0006PAUSED",
            "\u0010\u0001\u0012\t\n\u0005OTHER\u0010d\u001a\u00b0\u0001\n\u0010DeviceStateCause\u00128\n\nerror_code\u0018\u0001 \u0001(\u000e2$.JobState.DeviceStateCause.ErrorCode\"b\n\tErrorCode\u0012\u000e\n\nINPUT_TRAY\u0010\0\u0012\n\n\u0006MARKER\u0010\u0001\u0012\u000e\n\nMEDIA_PATH\u0010\u0002\u0012\u000e\n\nMEDIA_SIZE\u0010\u0003\u0012\u000e\n\nMEDIA_TYPE\u0010\u0004\u0012\t\n\u0005OTHER\u0010d\u001a\u00a3\u0001\n\u0011DeviceActionCause\u00129\n\nerror_code\u0018\u0001 \u0001(\u000e2%.JobState.DeviceActionCause.ErrorCode\"S\n\tErrorCode\u0012\u0014\n\u0010DOWNLOAD_FAILURE\u0010\0\u0012\u0012\n\u000eINVALID_TICKET\u0010\u0001\u0012\u0011\n\rPRINT_FAILURE\u0010\u0002\u0012\t\n\u0005OTHER\u0010d\u001a\u0090\u0004\n\u0012ServiceActionCause\u0012:\n\nerror_code\u0018\u0001 \u0001(",
            "\u000e2&.JobState.ServiceActionCause.ErrorCode\"\u00bd\u0003\n\tErrorCode\u0012#\n\u001fCOMMUNICATION_WITH_DEVICE_ERROR\u0010\0\u0012\u0014\n\u0010CONVERSION_ERROR\u0010\u0001\u0012\u001b\n\u0017CONVERSION_FILE_TOO_BIG\u0010\u0002\u0012'\n#CONVERSION_UNSUPPORTED_CONTENT_TYPE\u0010\u0003\u0012\u0014\n\u0010DELIVERY_FAILURE\u0010\u000b\u0012\u000e\n\nEXPIRATION\u0010\u000e\u0012\u001c\n\u0018FETCH_DOCUMENT_FORBIDDEN\u0010\u0004\u0012\u001c\n\u0018FETCH_DOCUMENT_NOT_FOUND\u0010\u0005\u0012\u0016\n\u0012GOOGLE_DRIVE_QUOTA\u0010\u000f\u0012\u0014\n\u0010INCONSISTENT_JOB\u0010\u0006\u0012\u0018\n\u0014INCONSISTENT_PRINTER\u0010\r\u0012\u0013\n\u000fPRINTER_DELETED\u0010\f\u0012\u001f\n\u001bREMOTE_JOB_NO_LONGER_",
            "EXISTS\u0010\u0007\u0012\u0014\n\u0010REMOTE_JOB_ERROR\u0010\b\u0012\u0016\n\u0012REMOTE_JOB_TIMEOUT\u0010\t\u0012\u0016\n\u0012REMOTE_JOB_ABORTED\u0010\n\u0012\t\n\u0005OTHER\u0010d\"\\\n\u0004Type\u0012\t\n\u0005DRAFT\u0010\0\u0012\b\n\u0004HELD\u0010\u0001\u0012\n\n\u0006QUEUED\u0010\u0002\u0012\u000f\n\u000bIN_PROGRESS\u0010\u0003\u0012\u000b\n\u0007STOPPED\u0010\u0004\u0012\b\n\u0004DONE\u0010\u0005\u0012\u000b\n\u0007ABORTED\u0010\u0006\"D\n\u0011PrintJobStateDiff\u0012\u0018\n\u0005state\u0018\u0001 \u0001(\u000b2\t.JobState\u0012\u0015\n\rpages_printed\u0018\u0002 \u0001(\u0005\"l\n\rPrintJobState\u0012\u000f\n\u0007version\u0018\u0001 \u0001(\t\u0012\u0018\n\u0005state\u0018\u0002 \u0001(\u000b2\t.JobState\u0012\u0015\n\rpages_printed\u0018\u0003 \u0001(\u0005\u0012\u0019\n\u0011delivery_attempts\u0018\u0004 \u0001(\u0005\"\u00cd\u0001\n\u000fPrintJobUiState\u0012)\n\u0007summary\u0018\u0001 \u0001(\u000e",
            "2\u0018.PrintJobUiState.Summary\u0012\u0010\n\bprogress\u0018\u0002 \u0001(\t\u0012\r\n\u0005cause\u0018\u0003 \u0001(\t\"n\n\u0007Summary\u0012\t\n\u0005DRAFT\u0010\0\u0012\n\n\u0006QUEUED\u0010\u0001\u0012\u000f\n\u000bIN_PROGRESS\u0010\u0002\u0012\n\n\u0006PAUSED\u0010\u0003\u0012\b\n\u0004DONE\u0010\u0004\u0012\r\n\tCANCELLED\u0010\u0005\u0012\t\n\u0005ERROR\u0010\u0006\u0012\u000b\n\u0007EXPIRED\u0010\u0007B\u0002H\u0002"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner=new Descriptors.FileDescriptor.InternalDescriptorAssigner() 
        {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root)
            {
                descriptor=root;
                CJS.internal_static_JobState_descriptor=CJS.getDescriptor().getMessageTypes().get(0);
                CJS.internal_static_JobState_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_JobState_descriptor,new String[] { "Type", "UserActionCause", "DeviceStateCause", "DeviceActionCause", "ServiceActionCause" });
                CJS.internal_static_JobState_UserActionCause_descriptor=CJS.internal_static_JobState_descriptor.getNestedTypes().get(0);
                CJS.internal_static_JobState_UserActionCause_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_JobState_UserActionCause_descriptor,new String[] { "ActionCode" });
                CJS.internal_static_JobState_DeviceStateCause_descriptor=CJS.internal_static_JobState_descriptor.getNestedTypes().get(1);
                CJS.internal_static_JobState_DeviceStateCause_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_JobState_DeviceStateCause_descriptor,new String[] { "ErrorCode" });
                CJS.internal_static_JobState_DeviceActionCause_descriptor=CJS.internal_static_JobState_descriptor.getNestedTypes().get(2);
                CJS.internal_static_JobState_DeviceActionCause_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_JobState_DeviceActionCause_descriptor,new String[] { "ErrorCode" });
                CJS.internal_static_JobState_ServiceActionCause_descriptor=CJS.internal_static_JobState_descriptor.getNestedTypes().get(3);
                CJS.internal_static_JobState_ServiceActionCause_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_JobState_ServiceActionCause_descriptor,new String[] { "ErrorCode" });
                CJS.internal_static_PrintJobStateDiff_descriptor=CJS.getDescriptor().getMessageTypes().get(1);
                CJS.internal_static_PrintJobStateDiff_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_PrintJobStateDiff_descriptor,new String[] { "State", "PagesPrinted" });
                CJS.internal_static_PrintJobState_descriptor=CJS.getDescriptor().getMessageTypes().get(2);
                CJS.internal_static_PrintJobState_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_PrintJobState_descriptor,new String[] { "Version", "State", "PagesPrinted", "DeliveryAttempts" });
                CJS.internal_static_PrintJobUiState_descriptor=CJS.getDescriptor().getMessageTypes().get(3);
                CJS.internal_static_PrintJobUiState_fieldAccessorTable=new GeneratedMessage.FieldAccessorTable(CJS.internal_static_PrintJobUiState_descriptor,new String[] { "Summary", "Progress", "Cause" });
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,new Descriptors.FileDescriptor[0],assigner);
    }

    private CJS()
    {}

    public static void registerAllExtensions(ExtensionRegistry registry)
    {}

    public static Descriptors.FileDescriptor getDescriptor()
    {
      return descriptor;
    }

    public static final class PrintJobUiState extends GeneratedMessage implements PrintJobUiStateOrBuilder
    {
        private PrintJobUiState(GeneratedMessage.Builder<?> builder)
        {
            super(builder);
            this.unknownFields=builder.getUnknownFields();
        }

        private PrintJobUiState(boolean noInit)
        {
            this.unknownFields=UnknownFieldSet.getDefaultInstance();
        }

        public static Parser<PrintJobUiState> PARSER=new AbstractParser<PrintJobUiState>()
        {
            public PrintJobUiState parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
            {
                PrintJobUiState.Builder builder=PrintJobUiState.newBuilder();
                try
                {
                    builder.mergeFrom(input,extensionRegistry);
                }
                catch(InvalidProtocolBufferException e)
                {
                    throw e.setUnfinishedMessage(builder.buildPartial());
                }
                catch(IOException e)
                {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                }

                return builder.buildPartial();
            }
        };

        private static final PrintJobUiState defaultInstance=new PrintJobUiState(true);

        static
        {
            defaultInstance.initFields();
        }

        public static PrintJobUiState getDefaultInstance()
        {
            return defaultInstance;
        }

        public PrintJobUiState getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
          return CJS.internal_static_PrintJobUiState_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return CJS.internal_static_PrintJobUiState_fieldAccessorTable.ensureFieldAccessorsInitialized(PrintJobUiState.class,Builder.class);
        }

        public Parser<PrintJobUiState> getParserForType()
        {
            return PARSER;
        }

        public static enum Summary implements ProtocolMessageEnum
        {
            DRAFT(0,0),
            QUEUED(1,1),
            IN_PROGRESS(2,2),
            PAUSED(3,3),
            DONE(4,4),
            CANCELLED(5,5),
            ERROR(6,6),
            EXPIRED(7,7);

            public static final int DRAFT_VALUE=0;
            public static final int QUEUED_VALUE=1;
            public static final int IN_PROGRESS_VALUE=2;
            public static final int PAUSED_VALUE=3;
            public static final int DONE_VALUE=4;
            public static final int CANCELLED_VALUE=5;
            public static final int ERROR_VALUE=6;
            public static final int EXPIRED_VALUE=7;

            public final int getNumber()
            {
                return this.value;
            }

            public static Summary valueOf(int value)
            {
                switch (value)
                {
                    case 0:
                        return DRAFT;
                    case 1:
                        return QUEUED;
                    case 2:
                        return IN_PROGRESS;
                    case 3:
                        return PAUSED;
                    case 4:
                        return DONE;
                    case 5:
                        return CANCELLED;
                    case 6:
                        return ERROR;
                    case 7:
                        return EXPIRED;
                }

                return null;
            }

            public static Internal.EnumLiteMap<Summary> internalGetValueMap()
            {
                return internalValueMap;
            }

            private static Internal.EnumLiteMap<Summary> internalValueMap=
                new Internal.EnumLiteMap<CJS.PrintJobUiState.Summary>()
                {
                    public CJS.PrintJobUiState.Summary findValueByNumber(int number)
                    {
                        return CJS.PrintJobUiState.Summary.valueOf(number);
                    }
                };
            private static final Summary[] VALUES=values();

            public final Descriptors.EnumValueDescriptor getValueDescriptor()
            {
                return getDescriptor().getValues().get(this.index);
            }

            public final Descriptors.EnumDescriptor getDescriptorForType()
            {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor()
            {
                return CJS.PrintJobUiState.getDescriptor().getEnumTypes().get(0);
            }

            public static Summary valueOf(Descriptors.EnumValueDescriptor desc)
            {
                if(desc.getType() != getDescriptor())
                {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }

                return VALUES[desc.getIndex()];
            }

            private final int index;
            private final int value;

            private Summary(int index,int value)
            {
                this.index=index;
                this.value=value;
            }
        }

        private int bitField0_;
        public static final int SUMMARY_FIELD_NUMBER=1;
        private Summary summary_;

        public boolean hasSummary()
        {
            return(this.bitField0_ & 0x1) == 1;
        }

        public Summary getSummary()
        {
            return this.summary_;
        }

        public static final int PROGRESS_FIELD_NUMBER=2;
        private Object progress_;

        public boolean hasProgress()
        {
            return(this.bitField0_ & 0x2) == 2;
        }

        public String getProgress()
        {
            Object ref=this.progress_;
            if ((ref instanceof String))
            {
                return(String)ref;
            }

            ByteString bs=(ByteString)ref;
            String s=bs.toStringUtf8();
            if(bs.isValidUtf8())
            {
                this.progress_=s;
            }

            return s;
        }

        public ByteString getProgressBytes()
        {
            Object ref=this.progress_;
            if((ref instanceof String))
            {
                ByteString b=ByteString.copyFromUtf8((String)ref);
                this.progress_=b;
                return b;
            }

            return(ByteString)ref;
        }

        public static final int CAUSE_FIELD_NUMBER=3;
        private Object cause_;

        public boolean hasCause()
        {
            return(this.bitField0_ & 0x4) == 4;
        }

        public String getCause()
        {
            Object ref=this.cause_;
            if ((ref instanceof String))
            {
                return(String)ref;
            }

            ByteString bs=(ByteString)ref;
            String s=bs.toStringUtf8();
            if(bs.isValidUtf8())
            {
                this.cause_=s;
            }

            return s;
        }

        public ByteString getCauseBytes()
        {
            Object ref=this.cause_;
            if((ref instanceof String))
            {
                ByteString b=ByteString.copyFromUtf8((String)ref);
                this.cause_=b;
                return b;
            }

            return(ByteString)ref;
        }

        private void initFields()
        {
            this.summary_=Summary.DRAFT;
            this.progress_="";
            this.cause_="";
        }

        public static PrintJobUiState parseFrom(ByteString data) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static PrintJobUiState parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static PrintJobUiState parseFrom(byte[] data)throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static PrintJobUiState parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static PrintJobUiState parseFrom(InputStream input) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static PrintJobUiState parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static PrintJobUiState parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PrintJobUiState parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input,extensionRegistry);
        }

        public static PrintJobUiState parseFrom(CodedInputStream input)throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static PrintJobUiState parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static Builder newBuilder()
        {
            return Builder.create();
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public static Builder newBuilder(PrintJobUiState prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder()
        {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
        {
            Builder builder=new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.PrintJobUiStateOrBuilder
        {
            public static final Descriptors.Descriptor getDescriptor()
            {
                return CJS.internal_static_PrintJobUiState_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CJS.internal_static_PrintJobUiState_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.PrintJobUiState.class,CJS.PrintJobUiState.Builder.class);
            }

            private Builder()
            {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent)
            {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
                if(CJS.PrintJobUiState.alwaysUseFieldBuilders);
            }

            private static Builder create()
            {
                return new Builder();
            }

            public Builder clear()
            {
                super.clear();
                this.summary_=CJS.PrintJobUiState.Summary.DRAFT;
                this.bitField0_&= -2;
                this.progress_="";
                this.bitField0_&= -3;
                this.cause_="";
                this.bitField0_&= -5;
                return this;
            }

            public Builder clone()
            {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return CJS.PrintJobUiState.getDescriptor();
            }

            public CJS.PrintJobUiState getDefaultInstanceForType()
            {
                return CJS.PrintJobUiState.getDefaultInstance();
            }

            public CJS.PrintJobUiState build()
            {
                CJS.PrintJobUiState result=buildPartial();
                if(!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }

                return result;
            }

            public CJS.PrintJobUiState buildPartial()
            {
                CJS.PrintJobUiState result=new CJS.PrintJobUiState(this);
                int from_bitField0_=this.bitField0_;
                int to_bitField0_=0;
                if((from_bitField0_ & 0x1) == 1)
                {
                    to_bitField0_|= 1;
                }

                result.summary_=this.summary_;
                if((from_bitField0_ & 0x2) == 2)
                {
                    to_bitField0_|= 2;
                }

                result.progress_=this.progress_;
                if((from_bitField0_ & 0x4) == 4)
                {
                    to_bitField0_|= 4;
                }

                result.cause_=this.cause_;
                result.bitField0_=to_bitField0_;
                onBuilt();
                return result;
            }

            private int bitField0_;
            private CJS.PrintJobUiState.Summary summary_=CJS.PrintJobUiState.Summary.DRAFT;

            public boolean hasSummary()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public CJS.PrintJobUiState.Summary getSummary()
            {
                return this.summary_;
            }

            public Builder setSummary(CJS.PrintJobUiState.Summary value)
            {
                if(value==null)
                {
                    throw new NullPointerException();
                }

                this.bitField0_|= 1;
                this.summary_=value;
                onChanged();
                return this;
            }

            public Builder clearSummary()
            {
                this.bitField0_&= -2;
                this.summary_=CJS.PrintJobUiState.Summary.DRAFT;
                onChanged();
                return this;
            }

            private Object progress_="";

            public boolean hasProgress()
            {
                return(this.bitField0_ & 0x2) == 2;
            }

            public String getProgress()
            {
                Object ref=this.progress_;
                if(!(ref instanceof String))
                {
                    String s=((ByteString)ref).toStringUtf8();
                    this.progress_=s;
                    return s;
                }

                return(String)ref;
            }

            public ByteString getProgressBytes()
            {
                Object ref=this.progress_;
                if((ref instanceof String))
                {
                    ByteString b=ByteString.copyFromUtf8((String)ref);
                    this.progress_=b;
                    return b;
                }

                return(ByteString)ref;
            }

            public Builder setProgress(String value)
            {
                if(value==null)
                {
                    throw new NullPointerException();
                }

                this.bitField0_|= 2;
                this.progress_=value;
                onChanged();
                return this;
            }

            public Builder clearProgress()
            {
                this.bitField0_&= -3;
                this.progress_=CJS.PrintJobUiState.getDefaultInstance().getProgress();
                onChanged();
                return this;
            }

            public Builder setProgressBytes(ByteString value)
            {
                if(value==null)
                {
                    throw new NullPointerException();
                }

                this.bitField0_|= 2;
                this.progress_=value;
                onChanged();
                return this;
            }

            private Object cause_="";

            public boolean hasCause()
            {
                return(this.bitField0_ & 0x4) == 4;
            }

            public String getCause()
            {
                Object ref=this.cause_;
                if(!(ref instanceof String))
                {
                    String s=((ByteString)ref).toStringUtf8();
                    this.cause_=s;
                    return s;
                }

                return(String)ref;
            }

            public ByteString getCauseBytes()
            {
                Object ref=this.cause_;
                if((ref instanceof String))
                {
                    ByteString b=ByteString.copyFromUtf8((String)ref);
                    this.cause_=b;
                    return b;
                }

                return(ByteString)ref;
            }

            public Builder setCause(String value)
            {
                if(value==null)
                {
                    throw new NullPointerException();
                }

                this.bitField0_|= 4;
                this.cause_=value;
                onChanged();
                return this;
            }

            public Builder clearCause()
            {
                this.bitField0_&= -5;
                this.cause_=CJS.PrintJobUiState.getDefaultInstance().getCause();
                onChanged();
                return this;
            }

            public Builder setCauseBytes(ByteString value)
            {
                if(value==null)
                {
                  throw new NullPointerException();
                }

                this.bitField0_|= 4;
                this.cause_=value;
                onChanged();
                return this;
            }
        }
    }

    public static interface JobStateOrBuilder extends MessageOrBuilder
    {
        public abstract boolean hasType();

        public abstract CJS.JobState.Type getType();

        public abstract boolean hasUserActionCause();

        public abstract CJS.JobState.UserActionCause getUserActionCause();

        public abstract CJS.JobState.UserActionCauseOrBuilder getUserActionCauseOrBuilder();

        public abstract boolean hasDeviceStateCause();

        public abstract CJS.JobState.DeviceStateCause getDeviceStateCause();

        public abstract CJS.JobState.DeviceStateCauseOrBuilder getDeviceStateCauseOrBuilder();

        public abstract boolean hasDeviceActionCause();

        public abstract CJS.JobState.DeviceActionCause getDeviceActionCause();

        public abstract CJS.JobState.DeviceActionCauseOrBuilder getDeviceActionCauseOrBuilder();

        public abstract boolean hasServiceActionCause();

        public abstract CJS.JobState.ServiceActionCause getServiceActionCause();

        public abstract CJS.JobState.ServiceActionCauseOrBuilder getServiceActionCauseOrBuilder();
    }

    public static final class JobState extends GeneratedMessage implements JobStateOrBuilder
    {
        private JobState(GeneratedMessage.Builder<?> builder)
        {
            super(builder);
            this.unknownFields=builder.getUnknownFields();
        }

        private JobState(boolean noInit)
        {
            this.unknownFields=UnknownFieldSet.getDefaultInstance();
        }

        public static Parser<JobState> PARSER=new AbstractParser<JobState>()
        {
            public JobState parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
            {
                JobState.Builder builder=JobState.newBuilder();
                try
                {
                    builder.mergeFrom(input,extensionRegistry);
                }
                catch(InvalidProtocolBufferException e)
                {
                    throw e.setUnfinishedMessage(builder.buildPartial());
                }
                catch(IOException e)
                {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                }

                return builder.buildPartial();
            }
        };

        private static final JobState defaultInstance=new JobState(true);

        static
        {
            defaultInstance.initFields();
        }

        public static JobState getDefaultInstance()
        {
            return defaultInstance;
        }

        public JobState getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
          return CJS.internal_static_JobState_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return CJS.internal_static_JobState_fieldAccessorTable.ensureFieldAccessorsInitialized(JobState.class,Builder.class);
        }

        public Parser<JobState> getParserForType()
        {
            return PARSER;
        }

        public static enum Type implements ProtocolMessageEnum
        {
            DRAFT(0,0),
            HELD(1,1),
            QUEUED(2,2),
            IN_PROGRESS(3,3),
            STOPPED(4,4),
            DONE(5,5),
            ABORTED(6,6);

            public static final int DRAFT_VALUE=0;
            public static final int HELD_VALUE=1;
            public static final int QUEUED_VALUE=2;
            public static final int IN_PROGRESS_VALUE=3;
            public static final int STOPPED_VALUE=4;
            public static final int DONE_VALUE=5;
            public static final int ABORTED_VALUE=6;

            public final int getNumber()
            {
                return this.value;
            }

            public static Type valueOf(int value)
            {
                switch (value)
                {
                    case 0:
                        return DRAFT;
                    case 1:
                        return HELD;
                    case 2:
                        return QUEUED;
                    case 3:
                        return IN_PROGRESS;
                    case 4:
                        return STOPPED;
                    case 5:
                        return DONE;
                    case 6:
                        return ABORTED;
                }

                return null;
            }

            public static Internal.EnumLiteMap<Type> internalGetValueMap()
            {
                return internalValueMap;
            }

            private static Internal.EnumLiteMap<Type> internalValueMap=
                new Internal.EnumLiteMap<CJS.JobState.Type>()
                {
                    public CJS.JobState.Type findValueByNumber(int number)
                    {
                        return CJS.JobState.Type.valueOf(number);
                    }
                };
            private static final Type[] VALUES=values();

            public final Descriptors.EnumValueDescriptor getValueDescriptor()
            {
                return getDescriptor().getValues().get(this.index);
            }

            public final Descriptors.EnumDescriptor getDescriptorForType()
            {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor()
            {
                return CJS.JobState.getDescriptor().getEnumTypes().get(0);
            }

            public static Type valueOf(Descriptors.EnumValueDescriptor desc)
            {
                if(desc.getType() != getDescriptor())
                {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }

                return VALUES[desc.getIndex()];
            }

            private final int index;
            private final int value;

            private Type(int index,int value)
            {
                this.index=index;
                this.value=value;
            }
        }

        public static final class UserActionCause extends GeneratedMessage implements CJS.JobState.UserActionCauseOrBuilder
        {
            private UserActionCause(GeneratedMessage.Builder<?> builder)
            {
                super(builder);
                this.unknownFields=builder.getUnknownFields();
            }

            private UserActionCause(boolean noInit)
            {
                this.unknownFields=UnknownFieldSet.getDefaultInstance();
            }

            public static Parser<UserActionCause> PARSER=new AbstractParser<UserActionCause>()
            {
                public UserActionCause parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
                {
                    UserActionCause.Builder builder=UserActionCause.newBuilder();
                    try
                    {
                        builder.mergeFrom(input,extensionRegistry);
                    }
                    catch(InvalidProtocolBufferException e)
                    {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    }
                    catch(IOException e)
                    {
                        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                    }

                    return builder.buildPartial();
                }
            };

            private static final UserActionCause defaultInstance=new UserActionCause(true);

            static
            {
                defaultInstance.initFields();
            }

            public static UserActionCause getDefaultInstance()
            {
                return defaultInstance;
            }

            public UserActionCause getDefaultInstanceForType()
            {
                return defaultInstance;
            }

            private final UnknownFieldSet unknownFields;

            public final UnknownFieldSet getUnknownFields()
            {
                return this.unknownFields;
            }

            public static final Descriptors.Descriptor getDescriptor()
            {
              return CJS.internal_static_JobState_UserActionCause_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CJS.internal_static_JobState_UserActionCause_fieldAccessorTable.ensureFieldAccessorsInitialized(UserActionCause.class,Builder.class);
            }

            public Parser<UserActionCause> getParserForType()
            {
                return PARSER;
            }

            public static enum ActionCode implements ProtocolMessageEnum
            {
                CANCELLED(0,0),
                PAUSED(1,1),
                OTHER(2,100);

                public static final int CANCELLED_VALUE=0;
                public static final int PAUSED_VALUE=1;
                public static final int OTHER_VALUE=100;

                public final int getNumber()
                {
                    return this.value;
                }

                public static ActionCode valueOf(int value)
                {
                    switch (value)
                    {
                        case 0:
                            return CANCELLED;
                        case 1:
                            return PAUSED;
                        case 100:
                            return OTHER;
                    }

                  return null;
                }

                public static Internal.EnumLiteMap<ActionCode> internalGetValueMap()
                {
                    return internalValueMap;
                }

                private static Internal.EnumLiteMap<ActionCode> internalValueMap=
                    new Internal.EnumLiteMap<CJS.JobState.UserActionCause.ActionCode>()
                    {
                        public CJS.JobState.UserActionCause.ActionCode findValueByNumber(int number)
                        {
                            return CJS.JobState.UserActionCause.ActionCode.valueOf(number);
                        }
                    };
                private static final ActionCode[] VALUES=values();

                public final Descriptors.EnumValueDescriptor getValueDescriptor()
                {
                    return getDescriptor().getValues().get(this.index);
                }

                public final Descriptors.EnumDescriptor getDescriptorForType()
                {
                    return getDescriptor();
                }

                public static final Descriptors.EnumDescriptor getDescriptor()
                {
                    return CJS.JobState.UserActionCause.getDescriptor().getEnumTypes().get(0);
                }

                public static ActionCode valueOf(Descriptors.EnumValueDescriptor desc)
                {
                    if(desc.getType() != getDescriptor())
                    {
                        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                    }

                    return VALUES[desc.getIndex()];
                }

                private final int index;
                private final int value;

                private ActionCode(int index,int value)
                {
                    this.index=index;
                    this.value=value;
                }
            }

            private int bitField0_;
            public static final int ACTION_CODE_FIELD_NUMBER=1;
            private ActionCode actionCode_;

            public boolean hasActionCode()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public ActionCode getActionCode()
            {
                return this.actionCode_;
            }

            private void initFields()
            {
                this.actionCode_=ActionCode.CANCELLED;
            }

            public static UserActionCause parseFrom(ByteString data)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static UserActionCause parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static UserActionCause parseFrom(byte[] data) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static UserActionCause parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static UserActionCause parseFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static UserActionCause parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input,extensionRegistry);
            }

            public static UserActionCause parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input);
            }

            public static UserActionCause parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input,extensionRegistry);
            }

            public static UserActionCause parseFrom(CodedInputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static UserActionCause parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input,extensionRegistry);
            }

            public static Builder newBuilder()
            {
                return Builder.create();
            }

            public Builder newBuilderForType()
            {
              return newBuilder();
            }

            public static Builder newBuilder(UserActionCause prototype)
            {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder()
            {
                return newBuilder(this);
            }

            protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
            {
                Builder builder=new Builder(parent);
                return builder;
            }

            public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.JobState.UserActionCauseOrBuilder
            {
                public static final Descriptors.Descriptor getDescriptor()
                {
                    return CJS.internal_static_JobState_UserActionCause_descriptor;
                }

                protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
                {
                    return CJS.internal_static_JobState_UserActionCause_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.JobState.UserActionCause.class,CJS.JobState.UserActionCause.Builder.class);
                }

                private Builder()
                {
                    maybeForceBuilderInitialization();
                }

                private Builder(GeneratedMessage.BuilderParent parent)
                {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization()
                {
                    if(CJS.JobState.UserActionCause.alwaysUseFieldBuilders);
                }

                private static Builder create()
                {
                    return new Builder();
                }

                public Builder clear()
                {
                    super.clear();
                    this.actionCode_=CJS.JobState.UserActionCause.ActionCode.CANCELLED;
                    this.bitField0_&= -2;
                    return this;
                }

                public Builder clone()
                {
                    return create().mergeFrom(buildPartial());
                }

                public Descriptors.Descriptor getDescriptorForType()
                {
                    return CJS.JobState.UserActionCause.getDescriptor();
                }

                public CJS.JobState.UserActionCause getDefaultInstanceForType()
                {
                    return CJS.JobState.UserActionCause.getDefaultInstance();
                }

                public CJS.JobState.UserActionCause build()
                {
                    CJS.JobState.UserActionCause result=buildPartial();
                    if(!result.isInitialized())
                    {
                        throw newUninitializedMessageException(result);
                    }

                    return result;
                }

                public CJS.JobState.UserActionCause buildPartial()
                {
                    CJS.JobState.UserActionCause result=new CJS.JobState.UserActionCause(this);
                    int from_bitField0_=this.bitField0_;
                    int to_bitField0_=0;
                    if((from_bitField0_ & 0x1) == 1)
                    {
                        to_bitField0_|= 1;
                    }

                    result.actionCode_=this.actionCode_;
                    result.bitField0_=to_bitField0_;
                    onBuilt();
                    return result;
                }

                private int bitField0_;
                private CJS.JobState.UserActionCause.ActionCode actionCode_=CJS.JobState.UserActionCause.ActionCode.CANCELLED;

                public boolean hasActionCode()
                {
                    return(this.bitField0_ & 0x1) == 1;
                }

                public CJS.JobState.UserActionCause.ActionCode getActionCode()
                {
                    return this.actionCode_;
                }

                public Builder setActionCode(CJS.JobState.UserActionCause.ActionCode value)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }

                    this.bitField0_|= 1;
                    this.actionCode_=value;
                    onChanged();
                    return this;
                }

                public Builder clearActionCode()
                {
                    this.bitField0_&= -2;
                    this.actionCode_=CJS.JobState.UserActionCause.ActionCode.CANCELLED;
                    onChanged();
                    return this;
                }
            }
        }

        public static final class DeviceStateCause extends GeneratedMessage implements CJS.JobState.DeviceStateCauseOrBuilder
        {
            private DeviceStateCause(GeneratedMessage.Builder<?> builder)
            {
                super(builder);
                this.unknownFields=builder.getUnknownFields();
            }

            private DeviceStateCause(boolean noInit)
            {
                this.unknownFields=UnknownFieldSet.getDefaultInstance();
            }

            public static Parser<DeviceStateCause> PARSER=new AbstractParser<DeviceStateCause>()
            {
                public DeviceStateCause parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
                {
                    DeviceStateCause.Builder builder=DeviceStateCause.newBuilder();
                    try
                    {
                        builder.mergeFrom(input,extensionRegistry);
                    }
                    catch(InvalidProtocolBufferException e)
                    {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    }
                    catch(IOException e)
                    {
                        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                    }

                    return builder.buildPartial();
                }
            };

            private static final DeviceStateCause defaultInstance=new DeviceStateCause(true);

            static
            {
                defaultInstance.initFields();
            }

            public static DeviceStateCause getDefaultInstance()
            {
                return defaultInstance;
            }

            public DeviceStateCause getDefaultInstanceForType()
            {
                return defaultInstance;
            }

            private final UnknownFieldSet unknownFields;

            public final UnknownFieldSet getUnknownFields()
            {
                return this.unknownFields;
            }

            public static final Descriptors.Descriptor getDescriptor()
            {
              return CJS.internal_static_JobState_DeviceStateCause_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CJS.internal_static_JobState_DeviceStateCause_fieldAccessorTable.ensureFieldAccessorsInitialized(DeviceStateCause.class,Builder.class);
            }

            public Parser<DeviceStateCause> getParserForType()
            {
                return PARSER;
            }

            public static enum ErrorCode implements ProtocolMessageEnum
            {
                INPUT_TRAY(0,0),
                MARKER(1,1),
                MEDIA_PATH(2,2),
                MEDIA_SIZE(3,3),
                MEDIA_TYPE(4,4),
                OTHER(5,100);

                public static final int INPUT_TRAY_VALUE=0;
                public static final int MARKER_VALUE=1;
                public static final int MEDIA_PATH_VALUE=2;
                public static final int MEDIA_SIZE_VALUE=3;
                public static final int MEDIA_TYPE_VALUE=4;
                public static final int OTHER_VALUE=100;

                public final int getNumber()
                {
                    return this.value;
                }

                public static ErrorCode valueOf(int value)
                {
                    switch (value)
                    {
                        case 0:
                            return INPUT_TRAY;
                        case 1:
                            return MARKER;
                        case 2:
                            return MEDIA_PATH;
                        case 3:
                            return MEDIA_SIZE;
                        case 4:
                            return MEDIA_TYPE;
                        case 100:
                            return OTHER;
                    }

                    return null;
                }

                public static Internal.EnumLiteMap<ErrorCode> internalGetValueMap()
                {
                    return internalValueMap;
                }

                private static Internal.EnumLiteMap<ErrorCode> internalValueMap=
                    new Internal.EnumLiteMap<CJS.JobState.DeviceStateCause.ErrorCode>()
                    {
                        public CJS.JobState.DeviceStateCause.ErrorCode findValueByNumber(int number)
                        {
                            return CJS.JobState.DeviceStateCause.ErrorCode.valueOf(number);
                        }
                    };
                private static final ErrorCode[] VALUES=values();

                public final Descriptors.EnumValueDescriptor getValueDescriptor()
                {
                    return getDescriptor().getValues().get(this.index);
                }

                public final Descriptors.EnumDescriptor getDescriptorForType()
                {
                    return getDescriptor();
                }

                public static final Descriptors.EnumDescriptor getDescriptor()
                {
                    return CJS.JobState.DeviceStateCause.getDescriptor().getEnumTypes().get(0);
                }

                public static ErrorCode valueOf(Descriptors.EnumValueDescriptor desc)
                {
                    if(desc.getType() != getDescriptor())
                    {
                        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                    }

                    return VALUES[desc.getIndex()];
                }

                private final int index;
                private final int value;

                private ErrorCode(int index,int value)
                {
                    this.index=index;
                    this.value=value;
                }
            }

            private int bitField0_;
            public static final int ERROR_CODE_FIELD_NUMBER=1;
            private ErrorCode errorCode_;

            public boolean hasErrorCode()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public ErrorCode getErrorCode()
            {
                return this.errorCode_;
            }

            private void initFields()
            {
                this.errorCode_=ErrorCode.INPUT_TRAY;
            }

            public static DeviceStateCause parseFrom(ByteString data)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static DeviceStateCause parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static DeviceStateCause parseFrom(byte[] data) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static DeviceStateCause parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static DeviceStateCause parseFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static DeviceStateCause parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
              return PARSER.parseFrom(input,extensionRegistry);
            }

            public static DeviceStateCause parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input);
            }

            public static DeviceStateCause parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input,extensionRegistry);
            }

            public static DeviceStateCause parseFrom(CodedInputStream input)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static DeviceStateCause parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input,extensionRegistry);
            }

            public static Builder newBuilder()
            {
                return Builder.create();
            }

            public Builder newBuilderForType()
            {
                return newBuilder();
            }

            public static Builder newBuilder(DeviceStateCause prototype)
            {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder()
            {
                return newBuilder(this);
            }

            protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
            {
                Builder builder=new Builder(parent);
                return builder;
            }

            public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.JobState.DeviceStateCauseOrBuilder
            {
                public static final Descriptors.Descriptor getDescriptor()
                {
                    return CJS.internal_static_JobState_DeviceStateCause_descriptor;
                }

                protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
                {
                    return CJS.internal_static_JobState_DeviceStateCause_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.JobState.DeviceStateCause.class,CJS.JobState.DeviceStateCause.Builder.class);
                }

                private Builder()
                {
                    maybeForceBuilderInitialization();
                }

                private Builder(GeneratedMessage.BuilderParent parent)
                {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization()
                {
                    if(CJS.JobState.DeviceStateCause.alwaysUseFieldBuilders);
                }

                private static Builder create()
                {
                    return new Builder();
                }

                public Builder clear()
                {
                    super.clear();
                    this.errorCode_=CJS.JobState.DeviceStateCause.ErrorCode.INPUT_TRAY;
                    this.bitField0_&= -2;
                    return this;
                }

                public Builder clone()
                {
                    return create().mergeFrom(buildPartial());
                }

                public Descriptors.Descriptor getDescriptorForType()
                {
                    return CJS.JobState.DeviceStateCause.getDescriptor();
                }

                public CJS.JobState.DeviceStateCause getDefaultInstanceForType()
                {
                    return CJS.JobState.DeviceStateCause.getDefaultInstance();
                }

                public CJS.JobState.DeviceStateCause build()
                {
                    CJS.JobState.DeviceStateCause result=buildPartial();
                    if(!result.isInitialized())
                    {
                        throw newUninitializedMessageException(result);
                    }

                    return result;
                }

                public CJS.JobState.DeviceStateCause buildPartial()
                {
                    CJS.JobState.DeviceStateCause result=new CJS.JobState.DeviceStateCause(this);
                    int from_bitField0_=this.bitField0_;
                    int to_bitField0_=0;
                    if((from_bitField0_ & 0x1) == 1)
                    {
                        to_bitField0_|= 1;
                    }

                    result.errorCode_=this.errorCode_;
                    result.bitField0_=to_bitField0_;
                    onBuilt();
                    return result;
                }

                private int bitField0_;
                private CJS.JobState.DeviceStateCause.ErrorCode errorCode_=CJS.JobState.DeviceStateCause.ErrorCode.INPUT_TRAY;

                public boolean hasErrorCode()
                {
                    return(this.bitField0_ & 0x1) == 1;
                }

                public CJS.JobState.DeviceStateCause.ErrorCode getErrorCode()
                {
                    return this.errorCode_;
                }

                public Builder setErrorCode(CJS.JobState.DeviceStateCause.ErrorCode value)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }

                    this.bitField0_|= 1;
                    this.errorCode_=value;
                    onChanged();
                    return this;
                }

                public Builder clearErrorCode()
                {
                    this.bitField0_&= -2;
                    this.errorCode_=CJS.JobState.DeviceStateCause.ErrorCode.INPUT_TRAY;
                    onChanged();
                    return this;
                }
            }
        }

        public static final class DeviceActionCause extends GeneratedMessage implements CJS.JobState.DeviceActionCauseOrBuilder
        {
            private DeviceActionCause(GeneratedMessage.Builder<?> builder)
            {
                super(builder);
                this.unknownFields=builder.getUnknownFields();
            }

            private DeviceActionCause(boolean noInit)
            {
                this.unknownFields=UnknownFieldSet.getDefaultInstance();
            }

            public static Parser<DeviceActionCause> PARSER=new AbstractParser<DeviceActionCause>()
            {
                public DeviceActionCause parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
                {
                    DeviceActionCause.Builder builder=DeviceActionCause.newBuilder();
                    try
                    {
                        builder.mergeFrom(input,extensionRegistry);
                    }
                    catch(InvalidProtocolBufferException e)
                    {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    }
                    catch(IOException e)
                    {
                        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                    }

                    return builder.buildPartial();
                }
            };

            private static final DeviceActionCause defaultInstance=new DeviceActionCause(true);

            static
            {
                defaultInstance.initFields();
            }

            public static DeviceActionCause getDefaultInstance()
            {
                return defaultInstance;
            }

            public DeviceActionCause getDefaultInstanceForType()
            {
                return defaultInstance;
            }

            private final UnknownFieldSet unknownFields;

            public final UnknownFieldSet getUnknownFields()
            {
                return this.unknownFields;
            }

            public static final Descriptors.Descriptor getDescriptor()
            {
              return CJS.internal_static_JobState_DeviceActionCause_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CJS.internal_static_JobState_DeviceActionCause_fieldAccessorTable.ensureFieldAccessorsInitialized(DeviceActionCause.class,Builder.class);
            }

            public Parser<DeviceActionCause> getParserForType()
            {
                return PARSER;
            }

            public static enum ErrorCode implements ProtocolMessageEnum
            {
                DOWNLOAD_FAILURE(0,0),
                INVALID_TICKET(1,1),
                PRINT_FAILURE(2,2),
                OTHER(3,100);

                public static final int DOWNLOAD_FAILURE_VALUE=0;
                public static final int INVALID_TICKET_VALUE=1;
                public static final int PRINT_FAILURE_VALUE=2;
                public static final int OTHER_VALUE=100;

                public final int getNumber()
                {
                    return this.value;
                }

                public static ErrorCode valueOf(int value)
                {
                    switch (value)
                    {
                        case 0:
                            return DOWNLOAD_FAILURE;
                        case 1:
                            return INVALID_TICKET;
                        case 2:
                            return PRINT_FAILURE;
                        case 100:
                            return OTHER;
                    }

                    return null;
                }

                public static Internal.EnumLiteMap<ErrorCode> internalGetValueMap()
                {
                    return internalValueMap;
                }

                private static Internal.EnumLiteMap<ErrorCode> internalValueMap=
                    new Internal.EnumLiteMap<CJS.JobState.DeviceActionCause.ErrorCode>()
                    {
                        public CJS.JobState.DeviceActionCause.ErrorCode findValueByNumber(int number)
                        {
                            return CJS.JobState.DeviceActionCause.ErrorCode.valueOf(number);
                        }
                    };
                private static final ErrorCode[] VALUES=values();

                public final Descriptors.EnumValueDescriptor getValueDescriptor()
                {
                    return getDescriptor().getValues().get(this.index);
                }

                public final Descriptors.EnumDescriptor getDescriptorForType()
                {
                    return getDescriptor();
                }

                public static final Descriptors.EnumDescriptor getDescriptor()
                {
                    return CJS.JobState.DeviceActionCause.getDescriptor().getEnumTypes().get(0);
                }

                public static ErrorCode valueOf(Descriptors.EnumValueDescriptor desc)
                {
                    if(desc.getType() != getDescriptor())
                    {
                        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                    }

                    return VALUES[desc.getIndex()];
                }

                private final int index;
                private final int value;

                private ErrorCode(int index,int value)
                {
                    this.index=index;
                    this.value=value;
                }
            }

            private int bitField0_;
            public static final int ERROR_CODE_FIELD_NUMBER=1;
            private ErrorCode errorCode_;

            public boolean hasErrorCode()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public ErrorCode getErrorCode()
            {
                return this.errorCode_;
            }

            private void initFields()
            {
                this.errorCode_=ErrorCode.DOWNLOAD_FAILURE;
            }

            public static DeviceActionCause parseFrom(ByteString data)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static DeviceActionCause parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static DeviceActionCause parseFrom(byte[] data) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static DeviceActionCause parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static DeviceActionCause parseFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static DeviceActionCause parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input,extensionRegistry);
            }

            public static DeviceActionCause parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input);
            }

            public static DeviceActionCause parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input,extensionRegistry);
            }

            public static DeviceActionCause parseFrom(CodedInputStream input)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static DeviceActionCause parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
              return PARSER.parseFrom(input,extensionRegistry);
            }

            public static Builder newBuilder()
            {
                return Builder.create();
            }

            public Builder newBuilderForType()
            {
                return newBuilder();
            }

            public static Builder newBuilder(DeviceActionCause prototype)
            {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder()
            {
                return newBuilder(this);
            }

            protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
            {
                Builder builder=new Builder(parent);
                return builder;
            }

            public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.JobState.DeviceActionCauseOrBuilder
            {
                public static final Descriptors.Descriptor getDescriptor()
                {
                    return CJS.internal_static_JobState_DeviceActionCause_descriptor;
                }

                protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
                {
                    return CJS.internal_static_JobState_DeviceActionCause_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.JobState.DeviceActionCause.class,CJS.JobState.DeviceActionCause.Builder.class);
                }

                private Builder()
                {
                    maybeForceBuilderInitialization();
                }

                private Builder(GeneratedMessage.BuilderParent parent)
                {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization()
                {
                    if(CJS.JobState.DeviceActionCause.alwaysUseFieldBuilders);
                }

                private static Builder create()
                {
                  return new Builder();
                }

                public Builder clear()
                {
                    super.clear();
                    this.errorCode_=CJS.JobState.DeviceActionCause.ErrorCode.DOWNLOAD_FAILURE;
                    this.bitField0_&= -2;
                    return this;
                }

                public Builder clone()
                {
                    return create().mergeFrom(buildPartial());
                }

                public Descriptors.Descriptor getDescriptorForType()
                {
                    return CJS.JobState.DeviceActionCause.getDescriptor();
                }

                public CJS.JobState.DeviceActionCause getDefaultInstanceForType()
                {
                    return CJS.JobState.DeviceActionCause.getDefaultInstance();
                }

                public CJS.JobState.DeviceActionCause build()
                {
                    CJS.JobState.DeviceActionCause result=buildPartial();
                    if(!result.isInitialized())
                    {
                        throw newUninitializedMessageException(result);
                    }

                    return result;
                }

                public CJS.JobState.DeviceActionCause buildPartial()
                {
                    CJS.JobState.DeviceActionCause result=new CJS.JobState.DeviceActionCause(this);
                    int from_bitField0_=this.bitField0_;
                    int to_bitField0_=0;
                    if((from_bitField0_ & 0x1) == 1)
                    {
                        to_bitField0_|= 1;
                    }

                    result.errorCode_=this.errorCode_;
                    result.bitField0_=to_bitField0_;
                    onBuilt();
                    return result;
                }

                private int bitField0_;
                private CJS.JobState.DeviceActionCause.ErrorCode errorCode_=CJS.JobState.DeviceActionCause.ErrorCode.DOWNLOAD_FAILURE;

                public boolean hasErrorCode()
                {
                    return(this.bitField0_ & 0x1) == 1;
                }

                public CJS.JobState.DeviceActionCause.ErrorCode getErrorCode()
                {
                    return this.errorCode_;
                }

                public Builder setErrorCode(CJS.JobState.DeviceActionCause.ErrorCode value)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }

                    this.bitField0_|= 1;
                    this.errorCode_=value;
                    onChanged();
                    return this;
                }

                public Builder clearErrorCode()
                {
                    this.bitField0_&= -2;
                    this.errorCode_=CJS.JobState.DeviceActionCause.ErrorCode.DOWNLOAD_FAILURE;
                    onChanged();
                    return this;
                }
            }
        }

        public static final class ServiceActionCause extends GeneratedMessage implements CJS.JobState.ServiceActionCauseOrBuilder
        {
            private ServiceActionCause(GeneratedMessage.Builder<?> builder)
            {
                super(builder);
                this.unknownFields=builder.getUnknownFields();
            }

            private ServiceActionCause(boolean noInit)
            {
                this.unknownFields=UnknownFieldSet.getDefaultInstance();
            }

            public static Parser<ServiceActionCause> PARSER=new AbstractParser<ServiceActionCause>()
            {
                public ServiceActionCause parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
                {
                    ServiceActionCause.Builder builder=ServiceActionCause.newBuilder();
                    try
                    {
                        builder.mergeFrom(input,extensionRegistry);
                    }
                    catch(InvalidProtocolBufferException e)
                    {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    }
                    catch(IOException e)
                    {
                        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                    }

                    return builder.buildPartial();
                }
            };

            private static final ServiceActionCause defaultInstance=new ServiceActionCause(true);

            static
            {
                defaultInstance.initFields();
            }

            public static ServiceActionCause getDefaultInstance()
            {
                return defaultInstance;
            }

            public ServiceActionCause getDefaultInstanceForType()
            {
                return defaultInstance;
            }

            private final UnknownFieldSet unknownFields;

            public final UnknownFieldSet getUnknownFields()
            {
                return this.unknownFields;
            }

          public static final Descriptors.Descriptor getDescriptor()
          {
            return CJS.internal_static_JobState_ServiceActionCause_descriptor;
          }

          protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
          {
            return CJS.internal_static_JobState_ServiceActionCause_fieldAccessorTable.ensureFieldAccessorsInitialized(ServiceActionCause.class,Builder.class);
          }

          public Parser<ServiceActionCause> getParserForType()
          {
            return PARSER;
          }

            public static enum ErrorCode implements ProtocolMessageEnum
            {
                COMMUNICATION_WITH_DEVICE_ERROR(0,0),
                CONVERSION_ERROR(1,1),
                CONVERSION_FILE_TOO_BIG(2,2),
                CONVERSION_UNSUPPORTED_CONTENT_TYPE(3,3),
                DELIVERY_FAILURE(4,11),
                EXPIRATION(5,14),
                FETCH_DOCUMENT_FORBIDDEN(6,4),
                FETCH_DOCUMENT_NOT_FOUND(7,5),
                GOOGLE_DRIVE_QUOTA(8,15),
                INCONSISTENT_JOB(9,6),
                INCONSISTENT_PRINTER(10,13),
                PRINTER_DELETED(11,12),
                REMOTE_JOB_NO_LONGER_EXISTS(12,7),
                REMOTE_JOB_ERROR(13,8),
                REMOTE_JOB_TIMEOUT(14,9),
                REMOTE_JOB_ABORTED(15,10),
                OTHER(16,100);

                public static final int COMMUNICATION_WITH_DEVICE_ERROR_VALUE=0;
                public static final int CONVERSION_ERROR_VALUE=1;
                public static final int CONVERSION_FILE_TOO_BIG_VALUE=2;
                public static final int CONVERSION_UNSUPPORTED_CONTENT_TYPE_VALUE=3;
                public static final int DELIVERY_FAILURE_VALUE=11;
                public static final int EXPIRATION_VALUE=14;
                public static final int FETCH_DOCUMENT_FORBIDDEN_VALUE=4;
                public static final int FETCH_DOCUMENT_NOT_FOUND_VALUE=5;
                public static final int GOOGLE_DRIVE_QUOTA_VALUE=15;
                public static final int INCONSISTENT_JOB_VALUE=6;
                public static final int INCONSISTENT_PRINTER_VALUE=13;
                public static final int OTHER_VALUE=100;
                public static final int PRINTER_DELETED_VALUE=12;
                public static final int REMOTE_JOB_ABORTED_VALUE=10;
                public static final int REMOTE_JOB_ERROR_VALUE=8;
                public static final int REMOTE_JOB_NO_LONGER_EXISTS_VALUE=7;
                public static final int REMOTE_JOB_TIMEOUT_VALUE=9;

                public final int getNumber()
                {
                  return this.value;
                }

                public static ErrorCode valueOf(int value)
                {
                  switch (value)
                  {
                    case 0:
                      return COMMUNICATION_WITH_DEVICE_ERROR;
                    case 1:
                      return CONVERSION_ERROR;
                    case 2:
                      return CONVERSION_FILE_TOO_BIG;
                    case 3:
                      return CONVERSION_UNSUPPORTED_CONTENT_TYPE;
                    case 11:
                      return DELIVERY_FAILURE;
                    case 14:
                      return EXPIRATION;
                    case 4:
                      return FETCH_DOCUMENT_FORBIDDEN;
                    case 5:
                      return FETCH_DOCUMENT_NOT_FOUND;
                    case 15:
                      return GOOGLE_DRIVE_QUOTA;
                    case 6:
                      return INCONSISTENT_JOB;
                    case 13:
                      return INCONSISTENT_PRINTER;
                    case 12:
                        return PRINTER_DELETED;
                    case 7:
                        return REMOTE_JOB_NO_LONGER_EXISTS;
                    case 8:
                        return REMOTE_JOB_ERROR;
                    case 9:
                        return REMOTE_JOB_TIMEOUT;
                    case 10:
                        return REMOTE_JOB_ABORTED;
                    case 100:
                        return OTHER;
                    }

                  return null;
                }

                public static Internal.EnumLiteMap<ErrorCode> internalGetValueMap()
                {
                  return internalValueMap;
                }

                private static Internal.EnumLiteMap<ErrorCode> internalValueMap=
                    new Internal.EnumLiteMap<CJS.JobState.ServiceActionCause.ErrorCode>()
                    {
                        public CJS.JobState.ServiceActionCause.ErrorCode findValueByNumber(int number)
                        {
                          return CJS.JobState.ServiceActionCause.ErrorCode.valueOf(number);
                        }
                    };
                private static final ErrorCode[] VALUES=values();

                public final Descriptors.EnumValueDescriptor getValueDescriptor()
                {
                    return getDescriptor().getValues().get(this.index);
                }

                public final Descriptors.EnumDescriptor getDescriptorForType()
                {
                    return getDescriptor();
                }

                public static final Descriptors.EnumDescriptor getDescriptor()
                {
                    return CJS.JobState.ServiceActionCause.getDescriptor().getEnumTypes().get(0);
                }

                public static ErrorCode valueOf(Descriptors.EnumValueDescriptor desc)
                {
                    if(desc.getType() != getDescriptor())
                    {
                        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                    }

                    return VALUES[desc.getIndex()];
                }

                private final int index;
                private final int value;

                private ErrorCode(int index,int value)
                {
                    this.index=index;
                    this.value=value;
                }
            }

            private int bitField0_;
            public static final int ERROR_CODE_FIELD_NUMBER=1;
            private ErrorCode errorCode_;

            public boolean hasErrorCode()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public ErrorCode getErrorCode()
            {
                return this.errorCode_;
            }

            private void initFields()
            {
                this.errorCode_=ErrorCode.COMMUNICATION_WITH_DEVICE_ERROR;
            }

            public static ServiceActionCause parseFrom(ByteString data)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static ServiceActionCause parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static ServiceActionCause parseFrom(byte[] data) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data);
            }

            public static ServiceActionCause parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(data,extensionRegistry);
            }

            public static ServiceActionCause parseFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static ServiceActionCause parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input,extensionRegistry);
            }

            public static ServiceActionCause parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input);
            }

            public static ServiceActionCause parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseDelimitedFrom(input,extensionRegistry);
            }

            public static ServiceActionCause parseFrom(CodedInputStream input)
              throws InvalidProtocolBufferException
            {
                return PARSER.parseFrom(input);
            }

            public static ServiceActionCause parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException
            {
              return PARSER.parseFrom(input,extensionRegistry);
            }

            public static Builder newBuilder()
            {
              return Builder.create();
            }

            public Builder newBuilderForType()
            {
              return newBuilder();
            }

            public static Builder newBuilder(ServiceActionCause prototype)
            {
              return newBuilder().mergeFrom(prototype);
            }

            public Builder toBuilder()
            {
              return newBuilder(this);
            }

            protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
            {
              Builder builder=new Builder(parent);
              return builder;
            }

            public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.JobState.ServiceActionCauseOrBuilder
            {
                public static final Descriptors.Descriptor getDescriptor()
                {
                  return CJS.internal_static_JobState_ServiceActionCause_descriptor;
                }

                protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
                {
                    return CJS.internal_static_JobState_ServiceActionCause_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.JobState.ServiceActionCause.class,CJS.JobState.ServiceActionCause.Builder.class);
                }

                private Builder()
                {
                    maybeForceBuilderInitialization();
                }

                private Builder(GeneratedMessage.BuilderParent parent)
                {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization()
                {
                    if(CJS.JobState.ServiceActionCause.alwaysUseFieldBuilders);
                }

                private static Builder create()
                {
                    return new Builder();
                }

                public Builder clear()
                {
                    super.clear();
                    this.errorCode_=CJS.JobState.ServiceActionCause.ErrorCode.COMMUNICATION_WITH_DEVICE_ERROR;
                    this.bitField0_&= -2;
                    return this;
                }

                public Builder clone()
                {
                    return create().mergeFrom(buildPartial());
                }

                public Descriptors.Descriptor getDescriptorForType()
                {
                    return CJS.JobState.ServiceActionCause.getDescriptor();
                }

                public CJS.JobState.ServiceActionCause getDefaultInstanceForType()
                {
                    return CJS.JobState.ServiceActionCause.getDefaultInstance();
                }

                public CJS.JobState.ServiceActionCause build()
                {
                    CJS.JobState.ServiceActionCause result=buildPartial();
                    if(!result.isInitialized())
                    {
                        throw newUninitializedMessageException(result);
                    }

                    return result;
                }

                public CJS.JobState.ServiceActionCause buildPartial()
                {
                    CJS.JobState.ServiceActionCause result=new CJS.JobState.ServiceActionCause(this);
                    int from_bitField0_=this.bitField0_;
                    int to_bitField0_=0;
                    if((from_bitField0_ & 0x1) == 1)
                    {
                        to_bitField0_|= 1;
                    }

                    result.errorCode_=this.errorCode_;
                    result.bitField0_=to_bitField0_;
                    onBuilt();
                    return result;
                }

                private int bitField0_;
                private CJS.JobState.ServiceActionCause.ErrorCode errorCode_=CJS.JobState.ServiceActionCause.ErrorCode.COMMUNICATION_WITH_DEVICE_ERROR;

                public boolean hasErrorCode()
                {
                    return(this.bitField0_ & 0x1) == 1;
                }

                public CJS.JobState.ServiceActionCause.ErrorCode getErrorCode()
                {
                    return this.errorCode_;
                }

                public Builder setErrorCode(CJS.JobState.ServiceActionCause.ErrorCode value)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }

                    this.bitField0_|= 1;
                    this.errorCode_=value;
                    onChanged();
                    return this;
                }

                public Builder clearErrorCode()
                {
                    this.bitField0_&= -2;
                    this.errorCode_=CJS.JobState.ServiceActionCause.ErrorCode.COMMUNICATION_WITH_DEVICE_ERROR;
                    onChanged();
                    return this;
                }
            }
        }

        private int bitField0_;
        public static final int TYPE_FIELD_NUMBER=1;
        private Type type_;

        public boolean hasType()
        {
            return(this.bitField0_ & 0x1) == 1;
        }

        public Type getType()
        {
            return this.type_;
        }

        public static final int USER_ACTION_CAUSE_FIELD_NUMBER=2;
        private UserActionCause userActionCause_;

        public boolean hasUserActionCause()
        {
            return(this.bitField0_ & 0x2) == 2;
        }

        public UserActionCause getUserActionCause()
        {
            return this.userActionCause_;
        }

        public UserActionCauseOrBuilder getUserActionCauseOrBuilder()
        {
            return this.userActionCause_;
        }

        public static final int DEVICE_STATE_CAUSE_FIELD_NUMBER=3;
        private DeviceStateCause deviceStateCause_;

        public boolean hasDeviceStateCause()
        {
            return(this.bitField0_ & 0x4) == 4;
        }

        public DeviceStateCause getDeviceStateCause()
        {
            return this.deviceStateCause_;
        }

        public DeviceStateCauseOrBuilder getDeviceStateCauseOrBuilder()
        {
            return this.deviceStateCause_;
        }

        public static final int DEVICE_ACTION_CAUSE_FIELD_NUMBER=4;
        private DeviceActionCause deviceActionCause_;

        public boolean hasDeviceActionCause()
        {
            return(this.bitField0_ & 0x8) == 8;
        }

        public DeviceActionCause getDeviceActionCause()
        {
            return this.deviceActionCause_;
        }

        public DeviceActionCauseOrBuilder getDeviceActionCauseOrBuilder()
        {
            return this.deviceActionCause_;
        }

        public static final int SERVICE_ACTION_CAUSE_FIELD_NUMBER=5;
        private ServiceActionCause serviceActionCause_;

        public boolean hasServiceActionCause()
        {
            return(this.bitField0_ & 0x10) == 16;
        }

        public ServiceActionCause getServiceActionCause()
        {
            return this.serviceActionCause_;
        }

        public ServiceActionCauseOrBuilder getServiceActionCauseOrBuilder()
        {
            return this.serviceActionCause_;
        }

        private void initFields()
        {
            this.type_=Type.DRAFT;
            this.userActionCause_=UserActionCause.getDefaultInstance();
            this.deviceStateCause_=DeviceStateCause.getDefaultInstance();
            this.deviceActionCause_=DeviceActionCause.getDefaultInstance();
            this.serviceActionCause_=ServiceActionCause.getDefaultInstance();
        }

        public static JobState parseFrom(ByteString data) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static JobState parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static JobState parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static JobState parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static JobState parseFrom(InputStream input) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static JobState parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static JobState parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input);
        }

        public static JobState parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input,extensionRegistry);
        }

        public static JobState parseFrom(CodedInputStream input) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static JobState parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static Builder newBuilder()
        {
            return Builder.create();
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public static Builder newBuilder(JobState prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder()
        {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
        {
            Builder builder=new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.JobStateOrBuilder
        {
            public static final Descriptors.Descriptor getDescriptor()
            {
              return CJS.internal_static_JobState_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CJS.internal_static_JobState_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.JobState.class,CJS.JobState.Builder.class);
            }

            private Builder()
            {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent)
            {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
                if(CJS.JobState.alwaysUseFieldBuilders)
                {
                    getUserActionCauseFieldBuilder();
                    getDeviceStateCauseFieldBuilder();
                    getDeviceActionCauseFieldBuilder();
                    getServiceActionCauseFieldBuilder();
                }

            }

            private static Builder create()
            {
                return new Builder();
            }

            public Builder clear()
            {
                super.clear();
                this.type_=CJS.JobState.Type.DRAFT;
                this.bitField0_&= -2;
                if(this.userActionCauseBuilder_==null)
                {
                    this.userActionCause_=UserActionCause.getDefaultInstance();
                }
                else
                {
                    this.userActionCauseBuilder_.clear();
                }

                this.bitField0_&= -3;
                if(this.deviceStateCauseBuilder_==null)
                {
                    this.deviceStateCause_=DeviceStateCause.getDefaultInstance();
                }
                else
                {
                    this.deviceStateCauseBuilder_.clear();
                }

                this.bitField0_&= -5;
                if(this.deviceActionCauseBuilder_==null)
                {
                    this.deviceActionCause_=DeviceActionCause.getDefaultInstance();
                }
                else
                {
                    this.deviceActionCauseBuilder_.clear();
                }

                this.bitField0_&= -9;
                if(this.serviceActionCauseBuilder_==null)
                {
                    this.serviceActionCause_=ServiceActionCause.getDefaultInstance();
                }
                else
                {
                    this.serviceActionCauseBuilder_.clear();
                }

                this.bitField0_&= -17;
                return this;
            }

            public Builder clone()
            {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return CJS.JobState.getDescriptor();
            }

            public CJS.JobState getDefaultInstanceForType()
            {
                return CJS.JobState.getDefaultInstance();
            }

            public CJS.JobState build()
            {
                CJS.JobState result=buildPartial();
                if(!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }

                return result;
            }

            public CJS.JobState buildPartial()
            {
                CJS.JobState result=new CJS.JobState(this);
                int from_bitField0_=this.bitField0_;
                int to_bitField0_=0;
                if((from_bitField0_ & 0x1) == 1)
                {
                    to_bitField0_|= 1;
                }

                result.type_=this.type_;
                if((from_bitField0_ & 0x2) == 2)
                {
                    to_bitField0_|= 2;
                }

                if(this.userActionCauseBuilder_==null)
                {
                    result.userActionCause_=this.userActionCause_;
                }
                else
                {
                    result.userActionCause_=((CJS.JobState.UserActionCause)this.userActionCauseBuilder_.build());
                }

                if((from_bitField0_ & 0x4) == 4)
                {
                    to_bitField0_|= 4;
                }

                if(this.deviceStateCauseBuilder_==null)
                {
                    result.deviceStateCause_=this.deviceStateCause_;
                }
                else
                {
                    result.deviceStateCause_=((CJS.JobState.DeviceStateCause)this.deviceStateCauseBuilder_.build());
                }

                if((from_bitField0_ & 0x8) == 8)
                {
                    to_bitField0_|= 8;
                }

                if (this.deviceActionCauseBuilder_ == null)
                {
                  result.deviceActionCause_ = this.deviceActionCause_;
                }
                else
                {
                  result.deviceActionCause_ = ((CJS.JobState.DeviceActionCause)this.deviceActionCauseBuilder_.build());
                }

                if ((from_bitField0_ & 0x10) == 16)
                {
                  to_bitField0_ |= 16;
                }

                if (this.serviceActionCauseBuilder_ == null)
                {
                  result.serviceActionCause_ = this.serviceActionCause_;
                }
                else
                {
                  result.serviceActionCause_ = ((CJS.JobState.ServiceActionCause)this.serviceActionCauseBuilder_.build());
                }

                result.bitField0_=to_bitField0_;
                onBuilt();
                return result;
            }

            private SingleFieldBuilder<CJS.JobState.UserActionCause, CJS.JobState.UserActionCause.Builder, CJS.JobState.UserActionCauseOrBuilder> userActionCauseBuilder_;
            private SingleFieldBuilder<CJS.JobState.DeviceStateCause, CJS.JobState.DeviceStateCause.Builder, CJS.JobState.DeviceStateCauseOrBuilder> deviceStateCauseBuilder_;
            private SingleFieldBuilder<CJS.JobState.DeviceActionCause, CJS.JobState.DeviceActionCause.Builder, CJS.JobState.DeviceActionCauseOrBuilder> deviceActionCauseBuilder_;
            private SingleFieldBuilder<CJS.JobState.ServiceActionCause, CJS.JobState.ServiceActionCause.Builder, CJS.JobState.ServiceActionCauseOrBuilder> serviceActionCauseBuilder_;
            private int bitField0_;
            private CJS.JobState.Type type_=CJS.JobState.Type.DRAFT;

            public boolean hasType()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public CJS.JobState.Type getType()
            {
                return this.type_;
            }

            public Builder setType(CJS.JobState.Type value)
            {
                if(value==null)
                {
                    throw new NullPointerException();
                }

                this.bitField0_|= 1;
                this.type_=value;
                onChanged();
                return this;
            }

            public Builder clearType()
            {
                this.bitField0_&= -2;
                this.type_=CJS.JobState.Type.DRAFT;
                onChanged();
                return this;
            }

            private CJS.JobState.UserActionCause userActionCause_=UserActionCause.getDefaultInstance();

            public boolean hasUserActionCause()
            {
                return(this.bitField0_ & 0x2) == 2;
            }

            public CJS.JobState.UserActionCause getUserActionCause()
            {
                if(this.userActionCauseBuilder_==null)
                {
                    return this.userActionCause_;
                }
                return(CJS.JobState.UserActionCause)this.userActionCauseBuilder_.getMessage();
            }

            public Builder setUserActionCause(CJS.JobState.UserActionCause value)
            {
                if(this.userActionCauseBuilder_==null)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }
                    this.userActionCause_=value;
                    onChanged();
                }
                else
                {
                    this.userActionCauseBuilder_.setMessage(value);
                }
                this.bitField0_|= 2;
                return this;
            }

            public Builder setUserActionCause(CJS.JobState.UserActionCause.Builder builderForValue)
            {
                if(this.userActionCauseBuilder_==null)
                {
                    this.userActionCause_=builderForValue.build();
                    onChanged();
                }
                else
                {
                    this.userActionCauseBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_|= 2;
                return this;
            }

            public Builder mergeUserActionCause(CJS.JobState.UserActionCause value)
            {
                if(this.userActionCauseBuilder_==null)
                {
                    if(((this.bitField0_ & 0x2) == 2) && (this.userActionCause_ != CJS.JobState.UserActionCause.getDefaultInstance()))
                    {
                        this.userActionCause_=UserActionCause.newBuilder(this.userActionCause_).mergeFrom(value).buildPartial();
                    }
                    else
                    {
                        this.userActionCause_=value;
                    }

                    onChanged();
                }
                else
                {
                    this.userActionCauseBuilder_.mergeFrom(value);
                }

                this.bitField0_|= 2;
                return this;
            }

            public Builder clearUserActionCause()
            {
                if(this.userActionCauseBuilder_==null)
                {
                    this.userActionCause_=UserActionCause.getDefaultInstance();
                    onChanged();
                }
                else
                {
                    this.userActionCauseBuilder_.clear();
                }

                this.bitField0_&= -3;
                return this;
            }

            public CJS.JobState.UserActionCause.Builder getUserActionCauseBuilder()
            {
                this.bitField0_|= 2;
                onChanged();
                return (CJS.JobState.UserActionCause.Builder)getUserActionCauseFieldBuilder().getBuilder();
            }

            public CJS.JobState.UserActionCauseOrBuilder getUserActionCauseOrBuilder()
            {
                if(this.userActionCauseBuilder_!=null)
                {
                    return(CJS.JobState.UserActionCauseOrBuilder)this.userActionCauseBuilder_.getMessageOrBuilder();
                }

                return this.userActionCause_;
            }

            private SingleFieldBuilder<CJS.JobState.UserActionCause, CJS.JobState.UserActionCause.Builder, CJS.JobState.UserActionCauseOrBuilder> getUserActionCauseFieldBuilder()
            {
                if(this.userActionCauseBuilder_==null)
                {
                    this.userActionCauseBuilder_=new SingleFieldBuilder<>(this.userActionCause_,getParentForChildren(),isClean());

                    this.userActionCause_=null;
                }

                return this.userActionCauseBuilder_;
            }

            private DeviceStateCause deviceStateCause_=DeviceStateCause.getDefaultInstance();

            public boolean hasDeviceStateCause()
            {
                return(this.bitField0_ & 0x4) == 4;
            }

            public CJS.JobState.DeviceStateCause getDeviceStateCause()
            {
                if(this.deviceStateCauseBuilder_==null)
                {
                    return this.deviceStateCause_;
                }
                return(CJS.JobState.DeviceStateCause)this.deviceStateCauseBuilder_.getMessage();
            }

            public Builder setDeviceStateCause(CJS.JobState.DeviceStateCause value)
            {
                if(this.deviceStateCauseBuilder_==null)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }
                    this.deviceStateCause_=value;
                    onChanged();
                }
                else
                {
                    this.deviceStateCauseBuilder_.setMessage(value);
                }

                this.bitField0_|= 4;
                return this;
            }

            public Builder setDeviceStateCause(CJS.JobState.DeviceStateCause.Builder builderForValue)
            {
                if(this.deviceStateCauseBuilder_==null)
                {
                    this.deviceStateCause_=builderForValue.build();
                    onChanged();
                }
                else
                {
                    this.deviceStateCauseBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_|= 4;
                return this;
            }

            public Builder mergeDeviceStateCause(CJS.JobState.DeviceStateCause value)
            {
                if(this.deviceStateCauseBuilder_==null)
                {
                    if(((this.bitField0_ & 0x4) == 4) && (this.deviceStateCause_ != CJS.JobState.DeviceStateCause.getDefaultInstance()))
                    {
                        this.deviceStateCause_=DeviceStateCause.newBuilder(this.deviceStateCause_).mergeFrom(value).buildPartial();
                    }
                    else
                    {
                        this.deviceStateCause_=value;
                    }

                    onChanged();
                }
                else
                {
                    this.deviceStateCauseBuilder_.mergeFrom(value);
                }

                this.bitField0_|= 4;
                return this;
            }

            public Builder clearDeviceStateCause()
            {
                if(this.deviceStateCauseBuilder_==null)
                {
                    this.deviceStateCause_=DeviceStateCause.getDefaultInstance();
                    onChanged();
                }
                else
                {
                    this.deviceStateCauseBuilder_.clear();
                }

                this.bitField0_&= -5;
                return this;
            }

            public CJS.JobState.DeviceStateCause.Builder getDeviceStateCauseBuilder()
            {
                this.bitField0_|= 4;
                onChanged();
                return (CJS.JobState.DeviceStateCause.Builder)getDeviceStateCauseFieldBuilder().getBuilder();
            }

            public CJS.JobState.DeviceStateCauseOrBuilder getDeviceStateCauseOrBuilder()
            {
                if(this.deviceStateCauseBuilder_!=null)
                {
                    return(CJS.JobState.DeviceStateCauseOrBuilder)this.deviceStateCauseBuilder_.getMessageOrBuilder();
                }

                return this.deviceStateCause_;
            }

            private SingleFieldBuilder<CJS.JobState.DeviceStateCause, CJS.JobState.DeviceStateCause.Builder, CJS.JobState.DeviceStateCauseOrBuilder> getDeviceStateCauseFieldBuilder()
            {
                if(this.deviceStateCauseBuilder_==null)
                {
                    this.deviceStateCauseBuilder_=new SingleFieldBuilder<>(this.deviceStateCause_,getParentForChildren(),isClean());

                    this.deviceStateCause_=null;
                }

                return this.deviceStateCauseBuilder_;
            }

            private DeviceActionCause deviceActionCause_=DeviceActionCause.getDefaultInstance();

            public boolean hasDeviceActionCause()
            {
                return(this.bitField0_ & 0x8) == 8;
            }

            public CJS.JobState.DeviceActionCause getDeviceActionCause()
            {
                if(this.deviceActionCauseBuilder_==null)
                {
                    return this.deviceActionCause_;
                }
                return(CJS.JobState.DeviceActionCause)this.deviceActionCauseBuilder_.getMessage();
            }

            public Builder setDeviceActionCause(CJS.JobState.DeviceActionCause value)
            {
                if(this.deviceActionCauseBuilder_==null)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }
                    this.deviceActionCause_=value;
                    onChanged();
                }
                else
                {
                    this.deviceActionCauseBuilder_.setMessage(value);
                }

                this.bitField0_|= 8;
                return this;
            }

            public Builder setDeviceActionCause(CJS.JobState.DeviceActionCause.Builder builderForValue)
            {
                if(this.deviceActionCauseBuilder_==null)
                {
                    this.deviceActionCause_=builderForValue.build();
                    onChanged();
                }
                else
                {
                    this.deviceActionCauseBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_|= 8;
                return this;
            }

            public Builder mergeDeviceActionCause(CJS.JobState.DeviceActionCause value)
            {
                if(this.deviceActionCauseBuilder_ == null)
                {
                    if(((this.bitField0_ & 0x8) == 8) && (this.deviceActionCause_ != CJS.JobState.DeviceActionCause.getDefaultInstance()))
                    {
                        this.deviceActionCause_=DeviceActionCause.newBuilder(this.deviceActionCause_).mergeFrom(value).buildPartial();
                    }
                    else
                    {
                        this.deviceActionCause_=value;
                    }

                    onChanged();
                }
                else
                {
                    this.deviceActionCauseBuilder_.mergeFrom(value);
                }

                this.bitField0_|= 8;
                return this;
            }

            public Builder clearDeviceActionCause()
            {
                if(this.deviceActionCauseBuilder_==null)
                {
                    this.deviceActionCause_=DeviceActionCause.getDefaultInstance();
                    onChanged();
                }
                else
                {
                    this.deviceActionCauseBuilder_.clear();
                }

                this.bitField0_&= -9;
                return this;
            }

            public CJS.JobState.DeviceActionCause.Builder getDeviceActionCauseBuilder()
            {
                this.bitField0_|= 8;
                onChanged();
                return (CJS.JobState.DeviceActionCause.Builder)getDeviceActionCauseFieldBuilder().getBuilder();
            }

            public CJS.JobState.DeviceActionCauseOrBuilder getDeviceActionCauseOrBuilder()
            {
                if(this.deviceActionCauseBuilder_!=null)
                {
                    return(CJS.JobState.DeviceActionCauseOrBuilder)this.deviceActionCauseBuilder_.getMessageOrBuilder();
                }

                return this.deviceActionCause_;
            }

            private SingleFieldBuilder<CJS.JobState.DeviceActionCause, CJS.JobState.DeviceActionCause.Builder, CJS.JobState.DeviceActionCauseOrBuilder> getDeviceActionCauseFieldBuilder()
            {
                if(this.deviceActionCauseBuilder_==null)
                {
                    this.deviceActionCauseBuilder_=new SingleFieldBuilder<>(this.deviceActionCause_,getParentForChildren(),isClean());

                    this.deviceActionCause_=null;
                }

                return this.deviceActionCauseBuilder_;
            }

            private ServiceActionCause serviceActionCause_=ServiceActionCause.getDefaultInstance();

            public boolean hasServiceActionCause()
            {
                return(this.bitField0_ & 0x10) == 16;
            }

            public CJS.JobState.ServiceActionCause getServiceActionCause()
            {
                if(this.serviceActionCauseBuilder_==null)
                {
                    return this.serviceActionCause_;
                }
                return(CJS.JobState.ServiceActionCause)this.serviceActionCauseBuilder_.getMessage();
            }

            public Builder setServiceActionCause(CJS.JobState.ServiceActionCause value)
            {
                if(this.serviceActionCauseBuilder_==null)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }
                    this.serviceActionCause_=value;
                    onChanged();
                }
                else
                {
                    this.serviceActionCauseBuilder_.setMessage(value);
                }

                this.bitField0_|= 16;
                return this;
            }

            public Builder setServiceActionCause(CJS.JobState.ServiceActionCause.Builder builderForValue)
            {
                if(this.serviceActionCauseBuilder_==null)
                {
                    this.serviceActionCause_=builderForValue.build();
                    onChanged();
                }
                else
                {
                    this.serviceActionCauseBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_|= 16;
                return this;
            }

            public Builder mergeServiceActionCause(CJS.JobState.ServiceActionCause value)
            {
                if(this.serviceActionCauseBuilder_==null)
                {
                    if(((this.bitField0_ & 0x10) == 16) && (this.serviceActionCause_ != CJS.JobState.ServiceActionCause.getDefaultInstance()))
                    {
                        this.serviceActionCause_=ServiceActionCause.newBuilder(this.serviceActionCause_).mergeFrom(value).buildPartial();
                    }
                    else
                    {
                        this.serviceActionCause_=value;
                    }

                    onChanged();
                }
                else
                {
                    this.serviceActionCauseBuilder_.mergeFrom(value);
                }

                this.bitField0_|= 16;
                return this;
            }

            public Builder clearServiceActionCause()
            {
                if(this.serviceActionCauseBuilder_==null)
                {
                    this.serviceActionCause_=ServiceActionCause.getDefaultInstance();
                    onChanged();
                }
                else
                {
                    this.serviceActionCauseBuilder_.clear();
                }

                this.bitField0_&= -17;
                return this;
            }

            public CJS.JobState.ServiceActionCause.Builder getServiceActionCauseBuilder()
            {
                this.bitField0_|= 16;
                onChanged();
                return (CJS.JobState.ServiceActionCause.Builder)getServiceActionCauseFieldBuilder().getBuilder();
            }

            public CJS.JobState.ServiceActionCauseOrBuilder getServiceActionCauseOrBuilder()
            {
                if(this.serviceActionCauseBuilder_ !=null)
                {
                    return(CJS.JobState.ServiceActionCauseOrBuilder)this.serviceActionCauseBuilder_.getMessageOrBuilder();
                }

                return this.serviceActionCause_;
            }

            private SingleFieldBuilder<CJS.JobState.ServiceActionCause, CJS.JobState.ServiceActionCause.Builder, CJS.JobState.ServiceActionCauseOrBuilder> getServiceActionCauseFieldBuilder()
            {
                if(this.serviceActionCauseBuilder_==null)
                {
                    this.serviceActionCauseBuilder_=new SingleFieldBuilder<>(this.serviceActionCause_,getParentForChildren(),isClean());

                    this.serviceActionCause_=null;
                }

                return this.serviceActionCauseBuilder_;
            }
        }

        public interface ServiceActionCauseOrBuilder extends MessageOrBuilder
        {
            public abstract boolean hasErrorCode();

            public abstract CJS.JobState.ServiceActionCause.ErrorCode getErrorCode();
        }

        public interface DeviceActionCauseOrBuilder extends MessageOrBuilder
        {
            public abstract boolean hasErrorCode();

            public abstract CJS.JobState.DeviceActionCause.ErrorCode getErrorCode();
        }

        public interface DeviceStateCauseOrBuilder extends MessageOrBuilder
        {
            public abstract boolean hasErrorCode();

            public abstract CJS.JobState.DeviceStateCause.ErrorCode getErrorCode();
        }

        public interface UserActionCauseOrBuilder extends MessageOrBuilder
        {
            public abstract boolean hasActionCode();

            public abstract CJS.JobState.UserActionCause.ActionCode getActionCode();
        }
    }

    public static final class PrintJobStateDiff extends GeneratedMessage implements PrintJobStateDiffOrBuilder
    {
        private PrintJobStateDiff(GeneratedMessage.Builder<?> builder)
        {
            super(builder);
            this.unknownFields=builder.getUnknownFields();
        }

        private PrintJobStateDiff(boolean noInit)
        {
            this.unknownFields=UnknownFieldSet.getDefaultInstance();
        }

        public static Parser<PrintJobStateDiff> PARSER=new AbstractParser<PrintJobStateDiff>()
        {
            public PrintJobStateDiff parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
            {
                PrintJobStateDiff.Builder builder=PrintJobStateDiff.newBuilder();
                try
                {
                    builder.mergeFrom(input,extensionRegistry);
                }
                catch(InvalidProtocolBufferException e)
                {
                    throw e.setUnfinishedMessage(builder.buildPartial());
                }
                catch(IOException e)
                {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                }

                return builder.buildPartial();
            }
        };

        private static final PrintJobStateDiff defaultInstance=new PrintJobStateDiff(true);

        static
        {
            defaultInstance.initFields();
        }

        public static PrintJobStateDiff getDefaultInstance()
        {
            return defaultInstance;
        }

        public PrintJobStateDiff getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return CJS.internal_static_PrintJobStateDiff_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return CJS.internal_static_PrintJobStateDiff_fieldAccessorTable.ensureFieldAccessorsInitialized(PrintJobStateDiff.class,Builder.class);
        }

        public Parser<PrintJobStateDiff> getParserForType()
        {
            return PARSER;
        }

        private int bitField0_;
        public static final int STATE_FIELD_NUMBER=1;
        private JobState state_;

        public boolean hasState()
        {
            return(this.bitField0_ & 0x1) == 1;
        }

        public CJS.JobState getState()
        {
            return this.state_;
        }

        public JobStateOrBuilder getStateOrBuilder()
        {
            return this.state_;
        }

        public static final int PAGES_PRINTED_FIELD_NUMBER=2;
        private int pagesPrinted_;

        public boolean hasPagesPrinted()
        {
            return(this.bitField0_ & 0x2) == 2;
        }

        public int getPagesPrinted()
        {
            return this.pagesPrinted_;
        }

        private void initFields()
        {
            this.state_=JobState.getDefaultInstance();
            this.pagesPrinted_=0;
        }

        public static PrintJobStateDiff parseFrom(ByteString data)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static PrintJobStateDiff parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static PrintJobStateDiff parseFrom(byte[] data)throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static PrintJobStateDiff parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static PrintJobStateDiff parseFrom(InputStream input) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static PrintJobStateDiff parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static PrintJobStateDiff parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PrintJobStateDiff parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input,extensionRegistry);
        }

        public static PrintJobStateDiff parseFrom(CodedInputStream input)throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static PrintJobStateDiff parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static Builder newBuilder()
        {
            return Builder.create();
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public static Builder newBuilder(PrintJobStateDiff prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder()
        {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
        {
            Builder builder=new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.PrintJobStateDiffOrBuilder
        {
            public static final Descriptors.Descriptor getDescriptor()
            {
                return CJS.internal_static_PrintJobStateDiff_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CJS.internal_static_PrintJobStateDiff_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.PrintJobStateDiff.class,CJS.PrintJobStateDiff.Builder.class);
            }

            private Builder()
            {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent)
            {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
                if(CJS.PrintJobStateDiff.alwaysUseFieldBuilders)
                {
                    getStateFieldBuilder();
                }

            }

            private static Builder create()
            {
                return new Builder();
            }

            public Builder clear()
            {
                super.clear();
                if(this.stateBuilder_==null)
                {
                    this.state_=JobState.getDefaultInstance();
                }
                else
                {
                    this.stateBuilder_.clear();
                }

                this.bitField0_&= -2;
                this.pagesPrinted_=0;
                this.bitField0_&= -3;
                return this;
            }

            public Builder clone()
            {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return CJS.PrintJobStateDiff.getDescriptor();
            }

            public CJS.PrintJobStateDiff getDefaultInstanceForType()
            {
                return CJS.PrintJobStateDiff.getDefaultInstance();
            }

            public CJS.PrintJobStateDiff build()
            {
                CJS.PrintJobStateDiff result=buildPartial();
                if(!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }

                return result;
            }

            public CJS.PrintJobStateDiff buildPartial()
            {
                CJS.PrintJobStateDiff result=new CJS.PrintJobStateDiff(this);
                int from_bitField0_=this.bitField0_;
                int to_bitField0_=0;
                if((from_bitField0_ & 0x1) == 1)
                {
                    to_bitField0_|= 1;
                }

                if(this.stateBuilder_==null)
                {
                    result.state_=this.state_;
                }
                else
                {
                    result.state_=((CJS.JobState)this.stateBuilder_.build());
                }

                if((from_bitField0_ & 0x2) == 2)
                {
                    to_bitField0_|= 2;
                }

                result.pagesPrinted_=this.pagesPrinted_;
                result.bitField0_=to_bitField0_;
                onBuilt();
                return result;
            }

            private SingleFieldBuilder<CJS.JobState, CJS.JobState.Builder, CJS.JobStateOrBuilder> stateBuilder_;
            private int bitField0_;
            private CJS.JobState state_=JobState.getDefaultInstance();

            public boolean hasState()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public CJS.JobState getState()
            {
                if(this.stateBuilder_==null)
                {
                    return this.state_;
                }
                return(CJS.JobState)this.stateBuilder_.getMessage();
            }

            public Builder setState(CJS.JobState value)
            {
                if(this.stateBuilder_==null)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }
                    this.state_=value;
                    onChanged();
                }
                else
                {
                    this.stateBuilder_.setMessage(value);
                }

                this.bitField0_|= 1;
                return this;
            }

            public Builder setState(CJS.JobState.Builder builderForValue)
            {
                if(this.stateBuilder_==null)
                {
                    this.state_=builderForValue.build();
                    onChanged();
                }
                else
                {
                    this.stateBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_|= 1;
                return this;
            }

            public Builder mergeState(CJS.JobState value)
            {
                if(this.stateBuilder_==null)
                {
                    if(((this.bitField0_ & 0x1) == 1) && (this.state_ != CJS.JobState.getDefaultInstance()))
                    {
                        this.state_=JobState.newBuilder(this.state_).mergeFrom(value).buildPartial();
                    }
                    else
                    {
                        this.state_=value;
                    }

                    onChanged();
                }
                else
                {
                    this.stateBuilder_.mergeFrom(value);
                }

                this.bitField0_|= 1;
                return this;
            }

            public Builder clearState()
            {
                if(this.stateBuilder_==null)
                {
                    this.state_=JobState.getDefaultInstance();
                    onChanged();
                }
                else
                {
                    this.stateBuilder_.clear();
                }

                this.bitField0_&= -2;
                return this;
            }

            public CJS.JobState.Builder getStateBuilder()
            {
                this.bitField0_|= 1;
                onChanged();
                return (CJS.JobState.Builder)getStateFieldBuilder().getBuilder();
            }

            public CJS.JobStateOrBuilder getStateOrBuilder()
            {
                if(this.stateBuilder_!=null)
                {
                    return(CJS.JobStateOrBuilder)this.stateBuilder_.getMessageOrBuilder();
                }

                return this.state_;
            }

            private SingleFieldBuilder<CJS.JobState, CJS.JobState.Builder, CJS.JobStateOrBuilder> getStateFieldBuilder()
            {
                if(this.stateBuilder_==null)
                {
                    this.stateBuilder_=new SingleFieldBuilder<>(this.state_,getParentForChildren(),isClean());

                    this.state_=null;
                }

                return this.stateBuilder_;
            }

            private int pagesPrinted_;

            public boolean hasPagesPrinted()
            {
                return(this.bitField0_ & 0x2) == 2;
            }

            public int getPagesPrinted()
            {
                return this.pagesPrinted_;
            }

            public Builder setPagesPrinted(int value)
            {
                this.bitField0_|= 2;
                this.pagesPrinted_=value;
                onChanged();
                return this;
            }

            public Builder clearPagesPrinted()
            {
                this.bitField0_&= -3;
                this.pagesPrinted_=0;
                onChanged();
                return this;
            }
        }
    }

    public static final class PrintJobState extends GeneratedMessage implements PrintJobStateOrBuilder
    {
        private PrintJobState(GeneratedMessage.Builder<?> builder)
        {
            super(builder);
            this.unknownFields=builder.getUnknownFields();
        }

        private PrintJobState(boolean noInit)
        {
            this.unknownFields=UnknownFieldSet.getDefaultInstance();
        }

        public static Parser<PrintJobState> PARSER=new AbstractParser<PrintJobState>()
        {
            public PrintJobState parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
            {
                PrintJobState.Builder builder=PrintJobState.newBuilder();
                try
                {
                    builder.mergeFrom(input,extensionRegistry);
                }
                catch(InvalidProtocolBufferException e)
                {
                    throw e.setUnfinishedMessage(builder.buildPartial());
                }
                catch(IOException e)
                {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                }

                return builder.buildPartial();
            }
        };

        private static final PrintJobState defaultInstance=new PrintJobState(true);

        static
        {
            defaultInstance.initFields();
        }

        public static PrintJobState getDefaultInstance()
        {
            return defaultInstance;
        }

        public PrintJobState getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return CJS.internal_static_PrintJobState_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return CJS.internal_static_PrintJobState_fieldAccessorTable.ensureFieldAccessorsInitialized(PrintJobState.class,Builder.class);
        }

        public Parser<PrintJobState> getParserForType()
        {
            return PARSER;
        }

        private int bitField0_;
        public static final int VERSION_FIELD_NUMBER=1;
        private Object version_;

        public boolean hasVersion()
        {
            return(this.bitField0_ & 0x1) == 1;
        }

        public String getVersion()
        {
            Object ref=this.version_;
            if ((ref instanceof String))
            {
                return(String)ref;
            }

            ByteString bs=(ByteString)ref;
            String s=bs.toStringUtf8();
            if(bs.isValidUtf8())
            {
              this.version_=s;
            }

            return s;
        }

        public ByteString getVersionBytes()
        {
            Object ref=this.version_;
            if((ref instanceof String))
            {
                ByteString b=ByteString.copyFromUtf8((String)ref);
                this.version_=b;
                return b;
            }

            return(ByteString)ref;
        }

        public static final int STATE_FIELD_NUMBER=2;
        private CJS.JobState state_;

        public boolean hasState()
        {
            return(this.bitField0_ & 0x2) == 2;
        }

        public CJS.JobState getState()
        {
            return this.state_;
        }

        public CJS.JobStateOrBuilder getStateOrBuilder()
        {
            return this.state_;
        }

        public static final int PAGES_PRINTED_FIELD_NUMBER=3;
        private int pagesPrinted_;

        public boolean hasPagesPrinted()
        {
            return(this.bitField0_ & 0x4) == 4;
        }

        public int getPagesPrinted()
        {
            return this.pagesPrinted_;
        }

        public static final int DELIVERY_ATTEMPTS_FIELD_NUMBER=4;
        private int deliveryAttempts_;

        public boolean hasDeliveryAttempts()
        {
            return(this.bitField0_ & 0x8) == 8;
        }

        public int getDeliveryAttempts()
        {
            return this.deliveryAttempts_;
        }

        private void initFields()
        {
            this.version_="";
            this.state_=JobState.getDefaultInstance();
            this.pagesPrinted_=0;
            this.deliveryAttempts_=0;
        }

        public static PrintJobState parseFrom(ByteString data)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static PrintJobState parseFrom(ByteString data,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static PrintJobState parseFrom(byte[] data)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static PrintJobState parseFrom(byte[] data,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data,extensionRegistry);
        }

        public static PrintJobState parseFrom(InputStream input)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static PrintJobState parseFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static PrintJobState parseDelimitedFrom(InputStream input)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PrintJobState parseDelimitedFrom(InputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseDelimitedFrom(input,extensionRegistry);
        }

        public static PrintJobState parseFrom(CodedInputStream input)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input);
        }

        public static PrintJobState parseFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(input,extensionRegistry);
        }

        public static Builder newBuilder()
        {
            return Builder.create();
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public static Builder newBuilder(PrintJobState prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder()
        {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
        {
            Builder builder=new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder> implements CJS.PrintJobStateOrBuilder
        {
            public static final Descriptors.Descriptor getDescriptor()
            {
                return CJS.internal_static_PrintJobState_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CJS.internal_static_PrintJobState_fieldAccessorTable.ensureFieldAccessorsInitialized(CJS.PrintJobState.class,CJS.PrintJobState.Builder.class);
            }

            private Builder()
            {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent)
            {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
                if(CJS.PrintJobState.alwaysUseFieldBuilders)
                {
                    getStateFieldBuilder();
                }

            }

            private static Builder create()
            {
                return new Builder();
            }

            public Builder clear()
            {
                super.clear();
                this.version_="";
                this.bitField0_&= -2;
                if(this.stateBuilder_==null)
                {
                    this.state_=JobState.getDefaultInstance();
                }
                else
                {
                    this.stateBuilder_.clear();
                }

                this.bitField0_&= -3;
                this.pagesPrinted_=0;
                this.bitField0_&= -5;
                this.deliveryAttempts_=0;
                this.bitField0_&= -9;
                return this;
            }

            public Builder clone()
            {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return CJS.PrintJobState.getDescriptor();
            }

            public CJS.PrintJobState getDefaultInstanceForType()
            {
                return CJS.PrintJobState.getDefaultInstance();
            }

            public CJS.PrintJobState build()
            {
                CJS.PrintJobState result=buildPartial();
                if(!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }

                return result;
            }

            public CJS.PrintJobState buildPartial()
            {
                CJS.PrintJobState result=new CJS.PrintJobState(this);
                int from_bitField0_=this.bitField0_;
                int to_bitField0_=0;
                if((from_bitField0_ & 0x1) == 1)
                {
                    to_bitField0_|= 1;
                }

                result.version_=this.version_;
                if((from_bitField0_ & 0x2) == 2)
                {
                    to_bitField0_|= 2;
                }

                if(this.stateBuilder_==null)
                {
                    result.state_=this.state_;
                }
                else
                {
                    result.state_=((CJS.JobState)this.stateBuilder_.build());
                }

                if((from_bitField0_ & 0x4) == 4)
                {
                    to_bitField0_|= 4;
                }

                result.pagesPrinted_=this.pagesPrinted_;
                if((from_bitField0_ & 0x8) == 8)
                {
                    to_bitField0_|= 8;
                }

                result.deliveryAttempts_=this.deliveryAttempts_;
                result.bitField0_=to_bitField0_;
                onBuilt();
                return result;
            }

            private int bitField0_;
            private Object version_="";

            public boolean hasVersion()
            {
                return(this.bitField0_ & 0x1) == 1;
            }

            public String getVersion()
            {
                Object ref=this.version_;
                if(!(ref instanceof String))
                {
                    String s=((ByteString)ref).toStringUtf8();
                    this.version_=s;
                    return s;
                }

                return(String)ref;
            }

            public ByteString getVersionBytes()
            {
                Object ref=this.version_;
                if ((ref instanceof String))
                {
                    ByteString b=ByteString.copyFromUtf8((String)ref);
                    this.version_=b;
                    return b;
                }

                return(ByteString)ref;
            }

            public Builder setVersion(String value)
            {
                if(value==null)
                {
                    throw new NullPointerException();
                }

                this.bitField0_|= 1;
                this.version_=value;
                onChanged();
                return this;
            }

            public Builder clearVersion()
            {
                this.bitField0_&= -2;
                this.version_=CJS.PrintJobState.getDefaultInstance().getVersion();
                onChanged();
                return this;
            }

            public Builder setVersionBytes(ByteString value)
            {
                if(value==null)
                {
                  throw new NullPointerException();
                }

                this.bitField0_|= 1;
                this.version_=value;
                onChanged();
                return this;
            }

            private SingleFieldBuilder<CJS.JobState, CJS.JobState.Builder, CJS.JobStateOrBuilder> stateBuilder_;
            private CJS.JobState state_=JobState.getDefaultInstance();

            public boolean hasState()
            {
                return(this.bitField0_ & 0x2) == 2;
            }

            public CJS.JobState getState()
            {
                if(this.stateBuilder_==null)
                {
                    return this.state_;
                }
                return(CJS.JobState)this.stateBuilder_.getMessage();
            }

            public Builder setState(CJS.JobState value)
            {
                if(this.stateBuilder_==null)
                {
                    if(value==null)
                    {
                        throw new NullPointerException();
                    }
                    this.state_=value;
                    onChanged();
                }
                else
                {
                    this.stateBuilder_.setMessage(value);
                }

                this.bitField0_|= 2;
                return this;
            }

            public Builder setState(CJS.JobState.Builder builderForValue)
            {
                if(this.stateBuilder_==null)
                {
                    this.state_=builderForValue.build();
                    onChanged();
                }
                else
                {
                    this.stateBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_|= 2;
                return this;
            }

            public Builder mergeState(CJS.JobState value)
            {
                if(this.stateBuilder_==null)
                {
                    if(((this.bitField0_ & 0x2) == 2) && (this.state_ != CJS.JobState.getDefaultInstance()))
                    {
                        this.state_=JobState.newBuilder(this.state_).mergeFrom(value).buildPartial();
                    }
                    else
                    {
                        this.state_=value;
                    }

                    onChanged();
                }
                else
                {
                    this.stateBuilder_.mergeFrom(value);
                }

                this.bitField0_|= 2;
                return this;
            }

            public Builder clearState()
            {
                if(this.stateBuilder_==null)
                {
                    this.state_=JobState.getDefaultInstance();
                    onChanged();
                }
                else
                {
                    this.stateBuilder_.clear();
                }

                this.bitField0_&= -3;
                return this;
            }

            public CJS.JobState.Builder getStateBuilder()
            {
                this.bitField0_|= 2;
                onChanged();
                return (CJS.JobState.Builder)getStateFieldBuilder().getBuilder();
            }

            public CJS.JobStateOrBuilder getStateOrBuilder()
            {
                if(this.stateBuilder_!=null)
                {
                    return(CJS.JobStateOrBuilder)this.stateBuilder_.getMessageOrBuilder();
                }

                return this.state_;
            }

            private SingleFieldBuilder<CJS.JobState, CJS.JobState.Builder, CJS.JobStateOrBuilder> getStateFieldBuilder()
            {
                if(this.stateBuilder_==null)
                {
                    this.stateBuilder_=new SingleFieldBuilder<>(this.state_,getParentForChildren(),isClean());

                    this.state_=null;
                }

                return this.stateBuilder_;
            }

            private int pagesPrinted_;

            public boolean hasPagesPrinted()
            {
                return(this.bitField0_ & 0x4) == 4;
            }

            public int getPagesPrinted()
            {
                return this.pagesPrinted_;
            }

            public Builder setPagesPrinted(int value)
            {
                this.bitField0_|= 4;
                this.pagesPrinted_=value;
                onChanged();
                return this;
            }

            public Builder clearPagesPrinted()
            {
                this.bitField0_&= -5;
                this.pagesPrinted_=0;
                onChanged();
                return this;
            }

            private int deliveryAttempts_;

            public boolean hasDeliveryAttempts()
            {
                return(this.bitField0_ & 0x8) == 8;
            }

            public int getDeliveryAttempts()
            {
                return this.deliveryAttempts_;
            }

            public Builder setDeliveryAttempts(int value)
            {
                this.bitField0_|= 8;
                this.deliveryAttempts_=value;
                onChanged();
                return this;
            }

            public Builder clearDeliveryAttempts()
            {
                this.bitField0_&= -9;
                this.deliveryAttempts_=0;
                onChanged();
                return this;
            }
        }
    }

    public static abstract interface PrintJobUiStateOrBuilder extends MessageOrBuilder
    {
        public abstract boolean hasSummary();

        public abstract CJS.PrintJobUiState.Summary getSummary();

        public abstract boolean hasProgress();

        public abstract String getProgress();

        public abstract ByteString getProgressBytes();

        public abstract boolean hasCause();

        public abstract String getCause();

        public abstract ByteString getCauseBytes();
    }

    public static abstract interface PrintJobStateOrBuilder extends MessageOrBuilder
    {
        public abstract boolean hasVersion();

        public abstract String getVersion();

        public abstract ByteString getVersionBytes();

        public abstract boolean hasState();

        public abstract CJS.JobState getState();

        public abstract CJS.JobStateOrBuilder getStateOrBuilder();

        public abstract boolean hasPagesPrinted();

        public abstract int getPagesPrinted();

        public abstract boolean hasDeliveryAttempts();

        public abstract int getDeliveryAttempts();
    }

    public static abstract interface PrintJobStateDiffOrBuilder extends MessageOrBuilder
    {
        public abstract boolean hasState();

        public abstract CJS.JobState getState();

        public abstract CJS.JobStateOrBuilder getStateOrBuilder();

        public abstract boolean hasPagesPrinted();

        public abstract int getPagesPrinted();
    }
}
