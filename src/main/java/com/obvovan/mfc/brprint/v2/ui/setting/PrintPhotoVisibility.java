/*
 * Chooses which print-setting item ids are visible for photo printing, based on the runtime type
 * of the device given at construction. ES devices get a list that adds density, feed mode and roll
 * printer case items. NFC devices and Wi-Fi devices that report an inkjet model get a list with
 * media type and margins. Every other path, including a missing device or a failure while reading
 * the model, gets the shorter list without those two items.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.gcp.descriptor.CDD.Color;
import com.obvovan.mfc.gcp.descriptor.CDD.Copies;
import com.obvovan.mfc.gcp.descriptor.CDD.Margins;
import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;
import com.obvovan.sdk.common.device.printer.PrinterModelType;

import java.util.Arrays;
import java.util.List;

public class PrintPhotoVisibility implements VisibilityFilterInterface {

    /**
     * Set once by the constructor. A null device fails every instanceof test and reaches the else
     * branch, which returns the laser list.
     */
    DeviceBase mDevice;

    public PrintPhotoVisibility(DeviceBase device) {
        mDevice = device;
    }

    /**
     * The type checks run in order, and the first match wins. Each result comes from
     * Arrays.asList, so it is fixed-size, and callers that try to add or remove ids get
     * UnsupportedOperationException.
     */
    @Override
    public List<Integer> getVisibleItemId() {
        if(mDevice instanceof EsDevice) {
            return Arrays.asList(
                    SettingUtility.getItemId(MediaSize.class),
                    SettingUtility.getItemId(Copies.class),
                    SettingUtility.getItemId(ItemDensity.class),
                    SettingUtility.getItemId(ItemFeedMode.class),
                    SettingUtility.getItemId(ItemQuality.class),
                    SettingUtility.getItemId(ItemRollPrinterCase.class)
                );
        }
        else if(mDevice instanceof NfcDevice) {
            // Same ids as the inkjet Wi-Fi branch below.
            return Arrays.asList(
                    SettingUtility.getItemId(MediaSize.class),
                    SettingUtility.getItemId(Copies.class),
                    SettingUtility.getItemId(ItemQuality.class),
                    SettingUtility.getItemId(ItemMediaType.class),
                    SettingUtility.getItemId(Margins.class),
                    SettingUtility.getItemId(Color.class),
                    SettingUtility.getItemId(ItemQuality.class),
                    SettingUtility.getItemId(ItemInputTrayUnit.class),
                    SettingUtility.getItemId(ItemOutputBinUnit.class),
                    SettingUtility.getItemId(ItemUseStdTrayWhenFull.class)
            );
        }
        else if(mDevice instanceof NoDevice) {
            // Same ids as the laser branch below.
            return Arrays.asList(
                    SettingUtility.getItemId(MediaSize.class),
                    SettingUtility.getItemId(Copies.class),
                    SettingUtility.getItemId(ItemQuality.class),
                    SettingUtility.getItemId(Color.class),
                    SettingUtility.getItemId(ItemQuality.class),
                    SettingUtility.getItemId(ItemInputTrayUnit.class),
                    SettingUtility.getItemId(ItemOutputBinUnit.class),
                    SettingUtility.getItemId(ItemUseStdTrayWhenFull.class)
            );
        }
        else {
            // Laser is the fallback model. Any device type not matched above, other than
            // WifiDevice, keeps it and gets the list without media type and margins.
            PrinterModelType modelType = PrinterModelType.PRINT_LASER;
            try {
                if (mDevice instanceof WifiDevice) {
                    // A null anywhere along the connector, device and printer chain throws
                    // NullPointerException, which the catch below turns into the laser list.
                    modelType = ((WifiDevice) mDevice).getConnector().getDevice().printer.modelType;
                }
                // Calling equals on the constant means a null modelType just counts as not inkjet
                // instead of throwing.
                if (PrinterModelType.PRINT_INKJET.equals(modelType)) {
                    return Arrays.asList(
                            SettingUtility.getItemId(MediaSize.class),
                            SettingUtility.getItemId(Copies.class),
                            SettingUtility.getItemId(ItemQuality.class),
                            SettingUtility.getItemId(ItemMediaType.class),
                            SettingUtility.getItemId(Margins.class),
                            SettingUtility.getItemId(Color.class),
                            SettingUtility.getItemId(ItemQuality.class),
                            SettingUtility.getItemId(ItemInputTrayUnit.class),
                            SettingUtility.getItemId(ItemOutputBinUnit.class),
                            SettingUtility.getItemId(ItemUseStdTrayWhenFull.class)
                    );
                } else {
                    return Arrays.asList(
                            SettingUtility.getItemId(MediaSize.class),
                            SettingUtility.getItemId(Copies.class),
                            SettingUtility.getItemId(ItemQuality.class),
                            SettingUtility.getItemId(Color.class),
                            SettingUtility.getItemId(ItemQuality.class),
                            SettingUtility.getItemId(ItemInputTrayUnit.class),
                            SettingUtility.getItemId(ItemOutputBinUnit.class),
                            SettingUtility.getItemId(ItemUseStdTrayWhenFull.class)
                    );
                }
            } catch (NullPointerException e) {
                // The catch covers the whole try, so a NullPointerException from an item id lookup
                // also lands here; the ids match the laser branch.
                return Arrays.asList(
                        SettingUtility.getItemId(MediaSize.class),
                        SettingUtility.getItemId(Copies.class),
                        SettingUtility.getItemId(ItemQuality.class),
                        SettingUtility.getItemId(Color.class),
                        SettingUtility.getItemId(ItemQuality.class),
                        SettingUtility.getItemId(ItemInputTrayUnit.class),
                        SettingUtility.getItemId(ItemOutputBinUnit.class),
                        SettingUtility.getItemId(ItemUseStdTrayWhenFull.class)
                );
            }
        }
    }
}
