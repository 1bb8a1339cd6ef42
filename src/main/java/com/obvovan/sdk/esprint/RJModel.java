package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.ptouch.sdk.PrinterInfo;

/**
 * RJ-series models and the printer SDK model each maps to.
 */
public enum RJModel {
    RJ_2030(PrinterInfo.Model.RJ_2030, "RJ-2030"),
    RJ_2050(PrinterInfo.Model.RJ_2050, "RJ-2050"),
    RJ_2140(PrinterInfo.Model.RJ_2140, "RJ-2140"),
    RJ_2150(PrinterInfo.Model.RJ_2150, "RJ-2150"),
    RJ_4230B(PrinterInfo.Model.RJ_4230B, "RJ-4230B"),
    RJ_4250WB(PrinterInfo.Model.RJ_4250WB, "RJ-4250WB"),
    /**
     * value is null here, so callers must check for Undefined before using value.
     */
    Undefined(null, null);

    public final PrinterInfo.Model value;
    private final String modelName;

    RJModel(PrinterInfo.Model model, String modelName) {
        this.value = model;
        this.modelName = modelName;
    }

    /** The model of a Bluetooth device, from the name it reports; Undefined when unknown. */
    public static RJModel from(BluetoothAdapter adapter, BluetoothDevice device, String modelName) {
        // A null name gives Undefined without a lookup.
        if (modelName == null) {
            return Undefined;
        }
        // The first match in declaration order wins. Names are matched as substrings, so a
        // reported name with extra text around the model still matches. Undefined is skipped
        // because its name is null.
        for (RJModel model : values()) {
            if (model.modelName != null && modelName.contains(model.modelName)) {
                return model;
            }
        }
        return Undefined;
    }
}
