/*
 * Holds one printer status snapshot as plain public fields, filled through a package-private
 * constructor from integer values, with the AC and battery-mounted flags converted to
 * BatteryTernary.
 */
package com.obvovan.ptouch.sdk;

public class JNIStatus {
    public byte[] mStatusBytes;
    public int mErrorCode;
    public int mBatteryResidualQuantityLevel;
    public int mLegacyBatteryLevel;
    public int mMaxOfBatteryResidualQuantityLevel;
    public BatteryTernary mIsACConnected;
    public BatteryTernary mIsBatteryMounted;
    public int mLabelColor;
    public int mLabelFontColor;
    public int mLabelId;
    public int mTubeRibbonLevel;
    public int mTubeRibbon;
    public int mTube;
    public int mTubeRibbonColor;
    public int mLabelType;

    JNIStatus() {
    }

    /**
     * Parameter order differs from field order: mLegacyBatteryLevel comes after the two flag ints,
     * so positional callers must follow this signature. The byte array reference is stored as
     * given.
     */
    JNIStatus(byte[] stateData, int mErrorCode,
                     int mBatteryResidualQuantityLevel, int mMaxOfBatteryResidualQuantityLevel,
                     int mIsACConnected, int mIsBatteryMounted, int mLegacyBatteryLevel,
                     int mLabelColor, int mLabelFontColor, int mLabelId,
                     int mTubeRibbonLevel, int mTubeRibbon, int mTube, int mTubeRibbonColor,
                     int mLabelType) {
        this.mStatusBytes = stateData;
        this.mErrorCode = mErrorCode;
        this.mLegacyBatteryLevel = mLegacyBatteryLevel;
        this.mBatteryResidualQuantityLevel = mBatteryResidualQuantityLevel;
        this.mMaxOfBatteryResidualQuantityLevel = mMaxOfBatteryResidualQuantityLevel;
        // BatteryTernary.valueOf yields null for any int other than 1, 0 or -1, so these two
        // fields can be null; for example 2 gives null.
        this.mIsACConnected = BatteryTernary.valueOf(mIsACConnected);
        this.mIsBatteryMounted = BatteryTernary.valueOf(mIsBatteryMounted);
        this.mLabelColor = mLabelColor;
        this.mLabelFontColor = mLabelFontColor;
        this.mLabelId = mLabelId;
        this.mTubeRibbon = mTubeRibbon;
        this.mTubeRibbonLevel = mTubeRibbonLevel;
        this.mTube = mTube;
        this.mTubeRibbonColor = mTubeRibbonColor;
        this.mLabelType = mLabelType;
    }

    /**
     * Three-state flag whose int values 1, 0 and -1 correspond to Yes, No and Unknown.
     */
    public enum BatteryTernary {
        Yes(1),
        No(0),
        Unknown(-1);
        private int value;
        BatteryTernary(int value) { this.value = value; }
        public int getValue() { return value; }
        public static BatteryTernary valueOf(int value) {
            for (BatteryTernary ben : BatteryTernary.values()) {
                if (value == ben.getValue()) return ben;
            }
            return null;
        }
    }
}
