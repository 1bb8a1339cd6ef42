/*
 * Converts between the fields of NdefBBeam and the NFC message exchanged with the device.
 * toNdefMessage serializes a cmd record and a svc record with buildCmdRecord and buildSvcRecord,
 * then nests both byte sequences in the payload of one outer record. parseMessage reverses this:
 * parse walks the two inner record headers with CmdHeader, maps raw codes to enum constants
 * through findByValue, and lets readEntries fill nwInfoList and errorExceptionList from the TLV
 * entries. validate is meant for a parsed response and throws the first problem it finds.
 */
package com.obvovan.mfc.bbeam.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.obvovan.mfc.bbeam.nfc.exception.BBeamErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamErrorExceptionList;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamPrintErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamScanErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamSystemErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamUnknownErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamWifiDirectErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamWrongNwInfoException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamWrongResponseException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamWrongSvcCmdException;
import com.obvovan.mfc.bbeam.nfc.exception.NFCUnsupportedBrotherDevice;
import com.obvovan.mfc.bbeam.nfc.exception.NdefParseException;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import lombok.Data;
import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * BBeam NDEF message.
 *
 * The message holds a single record whose payload consists of two NDEF records:
 * <pre>
 * cmd record: protocol version (2 bytes), magic number, cmd type,
 *             master function, slave function, platform (2 bytes), status
 * svc record: request/response svc code followed by a TLV list
 *             (network infos and error entries)
 * </pre>
 */
@Data
@Accessors(chain = true)
public class NdefBBeam {

    private static final byte[] EMPTY_PAYLOAD = new byte[0];

    // BE for Java
    static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;

    private int cmdMagicNumber = 0x55; // fixed magic number ('U')
    private CmdType cmdType = CmdType.Request;
    private CmdFunction cmdFunctionMaster = CmdFunction.UNKNOWN;
    private CmdFunction cmdFunctionSlave = CmdFunction.UNKNOWN;
    private PlatForm platform = PlatForm.Android;
    private Status status = Status.UNKNOWN;

    /**
     * With this default, buildSvcRecord sends an empty entry list until a real request code is
     * set.
     */
    private RequestSvcCmd requestSvcCmd = RequestSvcCmd.INVALID_PARAMETER;
    private ResponseSvcCmd responseSvcCmd = ResponseSvcCmd.UNKNOWN;

    private final NwInfoList nwInfoList = new NwInfoList();
    private final BBeamErrorExceptionList errorExceptionList = new BBeamErrorExceptionList();

    public NdefMessage toNdefMessage() {
        // One 2048-byte scratch array is shared. Each build method writes its body from offset 0
        // and copies it out before returning, and the finished records are then written over the
        // same array. Anything larger than 2048 bytes raises BufferOverflowException.
        byte[] bytes = new byte[2048];

        // Both records must be built before the buffer below writes into the array, because that
        // write overwrites the scratch bodies.
        byte[] cmdRecord = buildCmdRecord(bytes);
        byte[] svcRecord = buildSvcRecord(bytes);

        ByteBuffer buffer =  ByteBuffer.wrap(bytes).order(BYTE_ORDER);
        if (cmdRecord != null) {
            buffer.put(cmdRecord);
        }
        if (svcRecord != null) {
            buffer.put(svcRecord);
        }

        // Only the bytes up to the write position are kept, so the outer payload is the cmd record
        // followed directly by the svc record.
        bytes = Arrays.copyOf(buffer.array(), buffer.position());

        return new NdefMessage(
                new NdefRecord[] {
                    new NdefRecord(NdefRecord.TNF_UNKNOWN, EMPTY_PAYLOAD, EMPTY_PAYLOAD, bytes),
                });
     }

    private byte[] buildCmdRecord(byte[] buffer) {
        ByteBuffer payload =  ByteBuffer.wrap(buffer).order(BYTE_ORDER);
        // The fixed 9-byte body holds version (2), magic, cmd type, master, slave, platform (2)
        // and status, and parse reads the same fields in the same order.
        payload.putShort(NumberConverter.toShort(2)); // The version is 2
        payload.put(NumberConverter.toByte(cmdMagicNumber));
        payload.put(NumberConverter.toByte(cmdType.getValue()));
        payload.put(cmdFunctionMaster.getValue());
        payload.put(cmdFunctionSlave.getValue());
        payload.putShort(platform.getValue());
        payload.put(status.getValue());

        final byte[] body = Arrays.copyOf(payload.array(), payload.position());
        final byte[] record = new NdefRecord(
                NdefRecord.TNF_UNKNOWN,
                EMPTY_PAYLOAD,
                EMPTY_PAYLOAD,
                body
            ).toByteArray();
        // clear the ME (message end) flag, the svc record follows
        record[0] &= 0b1011_1111;
        return record;
    }

    private byte[] buildSvcRecord(byte[] buffer) {
        final ByteBuffer payload =  ByteBuffer.wrap(buffer).order(BYTE_ORDER);

        boolean validParameter = true;

        // This local constant shadows the field, and comparing it against the field decides
        // whether the request or the response svc code is written.
        final CmdType cmdType = NdefBBeam.CmdType.Request;

        final boolean isRequest = cmdType.equals(this.cmdType);
        if (isRequest) {
            byte svcTypeReqest = requestSvcCmd.getValue();
            payload.put(svcTypeReqest);
            if (RequestSvcCmd.INVALID_PARAMETER.equals(requestSvcCmd)) {
                validParameter = false;
            }
        } else {
            byte svcTypeConfirm = responseSvcCmd.getValue();
            payload.put(svcTypeConfirm);
        }

        // Starts the TLV list with a count entry whose type is 0, length is 2 and value is the
        // number of network entries. parse reads this first TLV as entryCount. For two NwInfo
        // items the bytes are 00 00 00 02 00 02.
        payload.putShort(NumberConverter.toShort(0));// SVC_CODE_POS_TLVTYPE 00,00
        payload.putShort(NumberConverter.toShort(2));// SVC_CODE_POS_TLVLEN 00,02
        // when the request is invalid, the list is written as empty
        payload.putShort(NumberConverter.toShort(validParameter ? nwInfoList.size() : 0));// SVC_CODE_POS_TLVVALUE 00,xx

        // when the request is invalid, ignore svc payload
        if (validParameter){
            final int count =  nwInfoList.size();
            for (int nwInfoIdx = 0; nwInfoIdx < count; nwInfoIdx++) {
                final NwInfo nwInfo =  nwInfoList.get(nwInfoIdx);
                if (nwInfo != null) {
                    final Tlv tlv = nwInfo.toTlv();
                    if (tlv != null) {
                        // Each entry is written as type (2 bytes), length (2 bytes) and the raw
                        // value bytes, big-endian.
                        payload.putShort(NumberConverter.toShort(tlv.type));
                        payload.putShort(NumberConverter.toShort(tlv.length));
                        payload.put(tlv.value);
                    }
                }
            }
        }
        final byte[] body = Arrays.copyOf(payload.array(), payload.position());
        final byte[] record = new NdefRecord(
                NdefRecord.TNF_UNKNOWN,
                EMPTY_PAYLOAD,
                EMPTY_PAYLOAD,
                body
            )
            .toByteArray();
        // clear the MB (message begin) flag, the cmd record precedes
        record[0] &= 0b0111_1111;
        return record;
    }

    public static NdefBBeam parseMessage(NdefMessage ndefMsg) throws FormatException {
        try {
            // Reads past the end of a declared inner payload show up here as
            // BufferUnderflowException and are reported as FormatException.
            return parse(ndefMsg);
        } catch (BufferUnderflowException e) {
            throw new FormatException("wrong ndef payload size BufferUnderflowException");
        } catch (BufferOverflowException e) {
            throw new FormatException("wrong ndef payload size BufferOverflowException");
        }
    }

    private static NdefBBeam parse(final NdefMessage ndefMsg) throws NdefParseException {
        if (ndefMsg == null) {
            throw new NdefParseException("msg=null");
        }

        final NdefRecord[] records = ndefMsg.getRecords();
        final boolean hasNoRecord = (records == null || records.length < 1);
        if (hasNoRecord) {
            throw new NdefParseException("no record found");
        }

        final byte[] rec0payload = records[0].getPayload();

        final boolean hasNoPayload = (rec0payload == null || rec0payload.length < 1);
        if (hasNoPayload) {
            throw new NdefParseException("no payload");
        }

        final ByteBuffer buffer = ByteBuffer.wrap(rec0payload).order(BYTE_ORDER);
        final boolean hasInvalidPayload = (buffer == null || buffer.array().length < 1);
        if (hasInvalidPayload) {
            throw new NdefParseException("Payload is 0");
        }

        // The outer payload is read as a sequence of serialized records. CmdHeader consumes the
        // flags byte, the type length and the payload length, and the payload is taken to start
        // right after them.
        final CmdHeader cmdHeader = CmdHeader.parse(buffer);
        if (cmdHeader == null) {
            throw new NdefParseException("no ndefCmdHeader");
        }
        checkPayloadLength(cmdHeader, buffer);

        // Wrapping with an offset and a length sets the position and limit to exactly the cmd
        // body, so reading past it underflows instead of running into the svc record.
        final ByteBuffer cmdPayload = ByteBuffer.wrap(buffer.array(), buffer.position(), cmdHeader.payloadLength).order(BYTE_ORDER);
        if (cmdPayload == null) {
            throw new NdefParseException("There is no CMD_PAYLOAD");
        }

        buffer.position(buffer.position() + cmdHeader.payloadLength);

        final CmdHeader svcHeader = CmdHeader.parse(buffer);
        checkPayloadLength(svcHeader, buffer);
        final ByteBuffer svcPayload = ByteBuffer.wrap(buffer.array(), buffer.position(), svcHeader.payloadLength).order(BYTE_ORDER);
        if (svcPayload == null) {
            throw new NdefParseException("There is no SVC_PAYLOAD");
        }

        final NdefBBeam ndefBBeam = new NdefBBeam();

        final short ndefVersion = cmdPayload.getShort();
        // Versions 2 and below, including 0, are accepted.
        if (ndefVersion > 2) {
            // versions above 2 are not supported
            throw new NdefParseException("invalid protocol version=" + ndefVersion);
        }

        // Stored as a signed byte. 0x55 is positive, so the later comparison with 0x55 still
        // holds.
        ndefBBeam.cmdMagicNumber = cmdPayload.get();

        // A code with no matching constant becomes the given default instead of failing.
        ndefBBeam.cmdType = findByValue(CmdType.VALUES, CmdType.UNKNOWN, cmdPayload.get());

        ndefBBeam.cmdFunctionMaster = findByValue(CmdFunction.VALUES, CmdFunction.UNKNOWN, cmdPayload.get());

        ndefBBeam.cmdFunctionSlave = findByValue(CmdFunction.VALUES, CmdFunction.UNKNOWN, cmdPayload.get());

        ndefBBeam.platform = findByValue(PlatForm.VALUES, PlatForm.UNKNOWN, cmdPayload.getShort());

        ndefBBeam.status = findByValue(Status.VALUES, Status.UNKNOWN, cmdPayload.get());

        // check the value
        if (svcHeader.payloadLength == 0
                && ndefBBeam.cmdMagicNumber == 0x55) {
            // An empty svc record with the standard magic number means the device lacks this
            // feature. The check runs before svcPayload.get(), which would otherwise underflow.
            throw new NFCUnsupportedBrotherDevice("The model doesn't support iPrint&Scan with NFC.");
        }

        // The svc code byte is read as a request code or a response code depending on the parsed
        // cmd type, and the other field is set to its default.
        if (CmdType.Request.equals(ndefBBeam.cmdType)) {
            ndefBBeam.requestSvcCmd = findByValue(RequestSvcCmd.VALUES, RequestSvcCmd.INVALID_PARAMETER, svcPayload.get());
            ndefBBeam.responseSvcCmd = ResponseSvcCmd.UNKNOWN;
        } else {
            ndefBBeam.requestSvcCmd = RequestSvcCmd.INVALID_PARAMETER;
            ndefBBeam.responseSvcCmd = findByValue(ResponseSvcCmd.VALUES, ResponseSvcCmd.UNKNOWN, svcPayload.get());
        }

        final Tlv tlv = Tlv.parse(svcPayload);
        // The first TLV holds the count written by buildSvcRecord, and a count of 0 or below reads
        // no entries.
        final int entryCount = tlv.valueShortOr(-1);

        return readEntries(ndefBBeam, svcPayload, entryCount);
    }

    private static void checkPayloadLength(CmdHeader header, ByteBuffer buffer) throws NdefParseException {
        // A 4-byte length can read as a negative int, and a length beyond the remaining bytes
        // would run past the outer payload, so both are rejected.
        if (header.payloadLength < 0 || header.payloadLength > buffer.remaining()) {
            throw new NdefParseException("wrong payload length=" + header.payloadLength);
        }
    }

    private static NdefBBeam readEntries(NdefBBeam ndefBBeam, ByteBuffer buffer, int entryCount) throws NdefParseException {
        for (int i = 0; i < entryCount; i++) {
            final Tlv entry = Tlv.parse(buffer);
            // Types 0x8000–0x8004 are network infos and 256–511 are device error codes. Entries of
            // any other type are still read, which keeps the buffer aligned with the next entry,
            // but they are dropped.
            if (NwType.isInRange(entry.type)) {
                final NwInfo nwInfo = NwInfo.parse(entry);
                ndefBBeam.nwInfoList.add(nwInfo);
            } else if (256 <= entry.type
                    && entry.type <= 511) {
                // error entries
                switch (entry.type) {
                    case 257:
                        ndefBBeam.errorExceptionList.add(new BBeamPrintErrorException(entry.valueShortOr(-1)));
                        break;
                    case 258:
                        ndefBBeam.errorExceptionList.add(new BBeamScanErrorException(entry.valueShortOr(-1)));
                        break;
                    case 256:
                        ndefBBeam.errorExceptionList.add(new BBeamSystemErrorException(entry.valueShortOr(-1)));
                        break;
                    case 259:
                        ndefBBeam.errorExceptionList.add(new BBeamWifiDirectErrorException(entry.valueShortOr(-1)));
                        break;
                    default:
                        // Any code in 256–511 other than 256–259 still records an error.
                        ndefBBeam.errorExceptionList.add(new BBeamUnknownErrorException(entry.valueShortOr(-1)));
                        break;
                }
            }
        }
        return ndefBBeam;
    }

    /**
     * A linear search that compares boxed values with equals, so the box type must match the
     * enum's: a Short never equals a Byte. parse passes the Byte from get() for CmdType, so
     * (byte)0x80 finds Request, and the Short from getShort() for PlatForm.
     */
    static <E extends Enum<E> & ValueProvider<V>, V> E findByValue(E[] enums, E defaultValue, V value) {
        for (E _enum : enums) {
            if (_enum.getValue().equals(value)) {
                 return _enum;
             }
        }
        return defaultValue;
    }

    public NwInfoList addNwInfo(NwInfo nwInfo) {
        return getNwInfoList().addNwInfo(nwInfo);
    }

    /**
     * @throws BBeamErrorException, BBeamWrongResponseException
     */
    public void validate() throws BBeamErrorException, BBeamWrongResponseException {
        // Errors reported by the device come first: the first collected one is thrown before the
        // cmd type, svc code or network infos are checked.
        final BBeamErrorExceptionList errors = getErrorExceptionList();
        if (!errors.isEmpty()) {
            throw errors.get(0);
        }

        // New instances default to Request, so validate fails here on any message not parsed from
        // a response.
        if (!CmdType.Response.equals(cmdType)) {
            throw new BBeamWrongResponseException("cmdType != Response. see detail NdefBBeam#getCmdType.").setNdefBBeam(this);
        }

        // Only OK_NOHANDOVER and OK_HANDOVER pass.
        if (!responseSvcCmd.isSuccess()) {
            throw new BBeamWrongSvcCmdException("wrong responce svccode. see detail for NdefBBeam#getResponseSvcCmd.").setNdefBBeam(this);
        }

        // check the nwInfo
        for (int idx = 0, count = getNwInfoList().size(); idx < count; idx++) {
            final NwInfo item = getNwInfoList().get(idx);
            if (!item.isUsable()) {
                throw new BBeamWrongNwInfoException("wrong NwInfo")
                        .setNwInfo(item)
                        .setIndex0(idx)
                        .setNdefBBeam(this);
            }
        }
    }

    /**
     * The cmd type
     */
    public enum CmdType implements ValueProvider<Byte> {
        UNKNOWN(0x00),
        /**
         * toByte keeps the low 8 bits, so 0x80 is stored as -128. A parsed byte compares equal
         * because it holds the same bit pattern.
         */
        Request(0x80),
        Response(0x40);

        static final CmdType[] VALUES = CmdType.values();

        private CmdType(int value) {
            this.value = NumberConverter.toByte(value);
        }

        @Getter
        private final Byte value;
    }

    /**
     *  The cmd function
     */
    public enum CmdFunction implements ValueProvider<Byte> {
        UNKNOWN(0x00),
        MFP(0x01),
        IPS(0x02);

        static final CmdFunction[] VALUES = CmdFunction.values();

        private CmdFunction(int value) {
            this.value = NumberConverter.toByte(value);
        }

        @Getter
        private final Byte value;
    }

    /**
     * The current OS/platform
     */
    public enum PlatForm implements ValueProvider<Short> {
        UNKNOWN(0x00),
        Android(0x01),
        Win8(0x02),
        iOS(0x03),
        Broadcom(0x80);

        static final PlatForm[] VALUES = PlatForm.values();

        private PlatForm(int value) {
            this.value = NumberConverter.toShort(value);
        }

        @Getter
        private final Short value;
    }

    public enum Status implements ValueProvider<Byte> {
        UNKNOWN(0x00),
        OK(0x01),
        ERR_NFC(0x02);

        static final Status[] VALUES = Status.values();

        private Status(int value) {
            this.value = NumberConverter.toByte(value);
        }

        @Getter
        private final Byte value;
    }

    public enum ResponseSvcCmd implements ValueProvider<Byte> {
        UNKNOWN(0x00),
        OK_NOHANDOVER(0x01),
        OK_HANDOVER(0x02),
        ERR_ARGS(0x03),
        ERR_MFP(0x04);

        static final ResponseSvcCmd[] VALUES = ResponseSvcCmd.values();

        private ResponseSvcCmd(int value) {
            this.value = NumberConverter.toByte(value);
        }

        @Getter
        private final Byte value;

        public boolean isSuccess(){
            return OK_NOHANDOVER.equals(this) || OK_HANDOVER.equals(this);
        }
    }

    public enum RequestSvcCmd implements ValueProvider<Byte> {
        INVALID_PARAMETER(0x00),
        HANDOVERONLY(0x01),
        PRINT(0x02),
        SCAN(0x03),
        CONNECT(0x04);

        static final RequestSvcCmd[] VALUES = RequestSvcCmd.values();

        private RequestSvcCmd(int value) {
            this.value = NumberConverter.toByte(value);
        }

        @Getter
        private final Byte value;
    }

    private static class CmdHeader {

        int identifier;
        int typeLength;
        int payloadLength;

        static CmdHeader parse(ByteBuffer buffer) {
            final CmdHeader self = new CmdHeader();
            if (buffer == null){
                return null ;
            }
            // The caller's byte order is restored afterwards, so reading the header does not
            // change how the rest of the buffer is decoded.
            ByteOrder orgBufferOrder = buffer.order();
            buffer.order(ByteOrder.BIG_ENDIAN);
            self.identifier = 0xFF & buffer.get();
            self.typeLength = 0xFF & buffer.get();

            // SR (short record) flag
            boolean isShortPayload = (self.identifier & 0x10) != 0;
            // With the SR bit set, the length is one unsigned byte (0–255). Otherwise it is a
            // 4-byte big-endian int, which reads as negative above 0x7FFFFFFF and is then rejected
            // by checkPayloadLength.
            self.payloadLength =  (isShortPayload)
                    ?  /* 1 byte   */ 0xFF & buffer.get()
                    :  /* 4 bytes. */ buffer.getInt();
            buffer.order(orgBufferOrder);

            return self;
        }

        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append("identifier=" + identifier);
            buff.append(", typeLength=" + typeLength);
            buff.append(", payloadLength=" + payloadLength);
            return buff.toString();
        }
    }

    /**
     * The network type
     */
    public enum NwType implements ValueProvider<Short> {
        UNKNOWN(0x0000),
        ADHOC(0x8000),
        /**
         * ADHOC's short value is -32768, and masking with 0xFFFF turns it back into 0x8000 before
         * adding, giving 0x8001 and 0x8002.
         */
        INFRASTRUCTURE((ADHOC.getValue() & 0xFFFF) + 0x0001),
        WIFIDIRECT((ADHOC.getValue() & 0xFFFF) + 0x0002),
        ;

        static final NwType[] VALUES = NwType.values();

        private NwType(int value) {
            this.value = NumberConverter.toShort(value);
        }

        @Getter
        private final Short value;

        private static final int SVCTYPE_NWINFO__START = (ADHOC.getValue() & 0xFFFF) ; //0x8000;
        /**
         * The range ends two past WIFIDIRECT, so 0x8003 and 0x8004, which have no constant, also
         * count as network info types.
         */
        private static final int SVCTYPE_NWINFO__END = (WIFIDIRECT.getValue() & 0xFFFF) + 0x0002; //0x8004;

        public static boolean isInRange(int type) {
            return SVCTYPE_NWINFO__START <= type && type <= SVCTYPE_NWINFO__END;
        }
    }

    private interface ValueProvider<V> {
        public V getValue();
    }

    /**
     * Reset the BBeam.cmd
     */
    public NdefBBeam reset() {
        // Restores only the cmd header fields, while the svc codes, magic number and both lists
        // keep their contents. It returns this for chaining, like the chained setters generated by
        // @Accessors.
        setCmdType(CmdType.Request);
        setCmdFunctionMaster(CmdFunction.IPS);
        setCmdFunctionSlave(CmdFunction.MFP);
        setPlatform(PlatForm.UNKNOWN);
        setStatus(Status.UNKNOWN);
        return this;
    }
}
