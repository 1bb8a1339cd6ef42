/*
 * Models one carrier entry of a handover record: a power state, which defaults to Unknown, and a
 * list of auxiliary data references. Subclasses fill these fields from parsed records. toString
 * prints the state and the references as nested JSON, built on the id JSON from NdefBase.
 */
package com.obvovan.mfc.mbeam.nfc;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>{@link NdefHsRecord}</b> の子要素
 */
public class NdefCDR extends NdefBase {

    /**
     * Shared instance made by the no-argument constructor, with the Unknown state and an empty
     * reference list.
     */
    public static final NdefCDR NULL = new NdefCDR();

    /**
     * 初期値: {@code CarrierPowerState.Unknown}
     *
     * @see com.obvovan.mfc.mbeam.nfc.NdefAcRecord.CarrierPowerState#Unknown
     */
    @NonNull
    private NdefAcRecord.CarrierPowerState carrierPowerState;
    public NdefAcRecord.CarrierPowerState getCarrierPowerState() { return carrierPowerState; }
    public void setCarrierPowerState(@NonNull NdefAcRecord.CarrierPowerState value) { this.carrierPowerState = value; }

    @NonNull
    private NdefList<? extends NdefADR> auxiliaryDataReferenceList;
    public NdefList<? extends NdefADR> getAuxiliaryDataReferenceList() { return auxiliaryDataReferenceList; }
    public void setAuxiliaryDataReferenceList(@NonNull NdefList<? extends NdefADR> value) { this.auxiliaryDataReferenceList = value; }

    public NdefCDR() {
        super();
        carrierPowerState = NdefAcRecord.CarrierPowerState.Unknown; // 初期値
        auxiliaryDataReferenceList = new NdefList<>();
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // Starts from the base JSON, so the id key appears only when an id is set, because
            // org.json removes a key that is put with null.
            JSONObject json = new JSONObject(super.toString());
            JSONArray ndefADRList = new JSONArray();
            json.put(NdefAcRecord.CarrierPowerState.class.getSimpleName(), getCarrierPowerState());
            for (NdefADR ndefADR : getAuxiliaryDataReferenceList()) {
                JSONObject jsonADR = new JSONObject(ndefADR.toString());
                // The "#TYPE" key records each reference's concrete class, such as NdefDiRecord,
                // because the JSON fields alone do not show which subtype produced the entry.
                jsonADR.put("#TYPE", ndefADR.getClass().getSimpleName());
                ndefADRList.put(jsonADR);
            }
            json.put(NdefADR.class.getSimpleName(), ndefADRList);
            return json.toString(2);
        } catch (JSONException e) {
            return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
        }
    }

}
