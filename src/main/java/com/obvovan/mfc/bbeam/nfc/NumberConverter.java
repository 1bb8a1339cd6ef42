package com.obvovan.mfc.bbeam.nfc;

class NumberConverter  {

    /**
     * Converts long to byte
     */
    public static <T extends Number> byte toByte(T number) {
        // Keeps the low 8 bits only, so 0x80 becomes -128 and 0x155 becomes 0x55.
        return (byte) (0xFFL & number.longValue());
    }

    /**
     * Converts long to signed short
     */
    public static <T extends Number>  short toShort(T number) {
        // Keeps the low 16 bits, so 0x8000 becomes -32768. The masked value is never negative,
        // which means abs never changes it.
        return (short) Math.abs(0xFFFF & number.longValue());
    }

}
