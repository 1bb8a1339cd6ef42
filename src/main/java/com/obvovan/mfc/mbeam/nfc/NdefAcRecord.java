/*
 * Turns an Ac payload into an AcDataRecord, then links it to other parsed records. parse reads one
 * power-state byte, a carrier reference string, a one-byte count and that many auxiliary reference
 * strings, in that order. link looks each reference up by id in a record list, writes the power
 * state and the resolved auxiliary records onto the referenced NdefCDR, and returns that record.
 */
package com.obvovan.mfc.mbeam.nfc;

import static com.obvovan.mfc.mbeam.nfc.NdefPayloadUtils.readBytes;
import static com.obvovan.mfc.mbeam.nfc.NdefPayloadUtils.toAscii;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class NdefAcRecord extends NdefBase {

	/**
	 * Only get is overridden, so a byte with no entry, e.g. 7, yields Unknown instead of null.
	 * Keys must be Byte, which is what a boxed ByteBuffer.get() gives.
	 */
	private static final Map<Byte, CarrierPowerState> STATE_MAP = new HashMap<Byte,CarrierPowerState>(){
		@Override public CarrierPowerState get(Object key) {
			if(containsKey(key)) return super.get(key);
			else return CarrierPowerState.Unknown;
		}
	};
	static {
		STATE_MAP.put((byte)0	, CarrierPowerState.Inactive);
		STATE_MAP.put((byte)1	, CarrierPowerState.Active);
		STATE_MAP.put((byte)2	, CarrierPowerState.Activating);
		STATE_MAP.put((byte)3	, CarrierPowerState.Unknown);
	}

	public enum CarrierPowerState {
		Inactive,
		Active,
		Activating,
		Unknown
	}


	static class AcDataRecord extends NdefAcRecord {
		private static final String TAG = NdefAcRecord.class.getSimpleName();

		@Getter @Setter private CarrierPowerState carrierPowerState = CarrierPowerState.Unknown;
		@Getter @Setter private String carrierDataRef = "";
		@Setter private List<String> auxiliaryRefs = new ArrayList<String>();
	
		public static AcDataRecord parse(NdefRecord ndefRecord) {
			// Each read advances the buffer. A payload shorter than its fields throws
			// BufferUnderflowException from ByteBuffer, not FormatException.
			final ByteBuffer byteBuffer = ByteBuffer.wrap(ndefRecord.getPayload());
			AcDataRecord acDataRecord = new AcDataRecord();
			acDataRecord.setId(ndefRecord.getId());
			acDataRecord.setCarrierPowerState(STATE_MAP.get(byteBuffer.get()));
			acDataRecord.setCarrierDataRef(toAscii(readBytes(byteBuffer)));
			
			byte count = byteBuffer.get();
			List<String> list = new ArrayList<>(count);
			for(int i = 0; i < count; i++) {
				list.add(toAscii(readBytes(byteBuffer)));
			}
			acDataRecord.setAuxiliaryRefs(list);
			return acDataRecord;
		}

		/**
		 * All auxiliary ids are resolved before the carrier, so a missing auxiliary is reported
		 * first. A record of the wrong type fails its cast with ClassCastException. The returned
		 * carrier is the same object held in recs, so the change is seen through that list too.
		 */
		public NdefCDR link(NdefList<? extends NdefBase> recs) throws FormatException {
			NdefList<NdefADR> auxRecords = new NdefList<>(auxiliaryRefs.size());
			//add auxiliary records
			for(String id : this.auxiliaryRefs) {
				int idx = recs.indexOfID(id);
				if (idx < 0) throw new FormatException("Ac Auxiliary Data Reference(ADR) not found linked id=" + id);
				auxRecords.add((NdefADR)recs.get(idx));
			}
			//link carrier.
			int idx = recs.indexOfID(getCarrierDataRef());
			if (idx < 0) throw new FormatException("Ac Carrier Data Reference(CDR) not found linked id=" + getCarrierDataRef());
			NdefCDR carrier = (NdefCDR)recs.get(idx);
			carrier.setCarrierPowerState(getCarrierPowerState());
			carrier.setAuxiliaryDataReferenceList(auxRecords);
			return carrier;
		}
	}
}
