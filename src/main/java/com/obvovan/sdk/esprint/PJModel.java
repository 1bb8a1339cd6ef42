package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.ptouch.sdk.PrinterInfo;

/**
 * PJ-series (PocketJet) models and the printer SDK model each maps to.
 */
public enum PJModel {
    /**
     * Several entries share one SDK model, so value alone does not identify the entry.
     */
    PJ_562(PrinterInfo.Model.PJ_562, "PJ-562"),
    PJ_563(PrinterInfo.Model.PJ_563, "PJ-563"),
    /** Listed before "PocketJet 3", which its name contains. */
    PocketJet_3_Plus(PrinterInfo.Model.PJ_562, "PocketJet 3 Plus"),
    PocketJet_3(PrinterInfo.Model.PJ_522, "PocketJet 3"),
    PJ_722(PrinterInfo.Model.PJ_722, "PJ-722"),
    PJ_723(PrinterInfo.Model.PJ_723, "PJ-723"),
    PJ_762(PrinterInfo.Model.PJ_762, "PJ-762"),
    PJ_763MFi(PrinterInfo.Model.PJ_763MFi, "PJ-763MFi"),
    PJ_763(PrinterInfo.Model.PJ_763, "PJ-763"),
    PJ_773(PrinterInfo.Model.PJ_773, "PJ-773"),
    PJ_822(PrinterInfo.Model.PJ_822, "PJ-822"),
    PJ_823(PrinterInfo.Model.PJ_823, "PJ-823"),
    PJ_862(PrinterInfo.Model.PJ_862, "PJ-862"),
    PJ_863(PrinterInfo.Model.PJ_863, "PJ-863"),
    PJ_883(PrinterInfo.Model.PJ_883, "PJ-883"),
    /**
     * value is null here, so callers must check for Undefined before using value.
     */
    Undefined(null, null);

    public final PrinterInfo.Model value;
    private final String modelName;

    PJModel(PrinterInfo.Model model, String modelName) {
        this.value = model;
        this.modelName = modelName;
    }

    /**
     * Matching is by substring and runs in declaration order, so "PJ-763MFi" is found before
     * "PJ-763". Null or unknown names give Undefined.
     */
    public static PJModel from(String modelName) {
        if (modelName == null) {
            return Undefined;
        }
        for (PJModel model : values()) {
            // Undefined is skipped because its name is null.
            if (model.modelName != null && modelName.contains(model.modelName)) {
                return model;
            }
        }
        return Undefined;
    }

    /** The model of a Bluetooth device, from the name it reports. */
    public static PJModel from(BluetoothAdapter adapter, BluetoothDevice device, String modelName) {
        // The adapter and device are not used; only the reported name decides.
        return from(modelName);
    }

    /** The model of a network device, from the name it reports. */
    public static PJModel from(String modelName, String ipAddress, String macAddress) {
        // The addresses are not used; only the name decides.
        return from(modelName);
    }
}
