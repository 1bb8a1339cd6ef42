/*
 * Holds the label settings of loaded media and maps the numeric media ids used by the printer to
 * enum constants. Each enum stores one id per constant. valueFromID scans values() and returns
 * UNSUPPORT (255) for any id it does not know, while the static getId(int) takes an ordinal
 * position and returns the id there, or 255 when the position is out of range. A constant with the
 * same name keeps the same id across the model enums; for example, W12 is 11 in PT, PT3, QL700,
 * QL1100 and QL1115.
 */
package com.obvovan.ptouch.sdk;

public class LabelInfo {
    public boolean isAutoCut = true;
    public boolean isCutMark = false;
    public boolean isEndCut = true;
    public boolean isHalfCut = false;
    public boolean isSpecialTape = false;
    public LabelColor labelColor = LabelColor.UNSUPPORT;
    /**
     * Field initializers run in declaration order, so this copies labelColor after it has already
     * been set to UNSUPPORT.
     */
    public LabelColor labelFontColor = this.labelColor;
    /**
     * Both start at -1, which is outside the range of every enum id in this class.
     */
    public int labelNameIndex = -1;
    public int labelType = -1;

    /**
     * Ids are not contiguous and not in declaration order: PASTEL_PURPLE (37), NAVY_BLUE (83) and
     * WINE_RED (84) are declared after STENCIL (241), so ordinal position does not follow id.
     */
    public enum LabelColor {
        WHITE(1),
        OTHERS(2),
        CLEAR(3),
        RED(4),
        BLUE(5),
        YELLOW(6),
        GREEN(7),
        BLACK(8),
        CLEAR_WHITE(9),
        GOLD(10),
        GOLD_PREMIUM(11),
        SILVER_PREMIUM(12),
        OTHERS_PREMIUM(13),
        OTHERS_MASKING(14),
        LIGHTBLUE_SATIN(15),
        MINT_SATIN(16),
        SILVER_SATIN(17),
        MATTE_WHITE(32),
        MATTE_CLEAR(33),
        MATTE_SILVER(34),
        SATIN_GOLD(35),
        SATIN_SILVER(36),
        BLUE_WHITE(48),
        RED_WHITE(49),
        FLUORESCENT_ORANGE(64),
        FLUORESCENT_YELLOW(65),
        BERRY_PINK(80),
        LIGHT_GRAY(81),
        LIME_GREEN(82),
        FABRIC_YELLOW(96),
        FABRIC_PINK(97),
        FABRIC_BLUE(98),
        TUBE_WHITE(112),
        SELF_WHITE(128),
        FLEXIBLE_WHITE(144),
        FLEXIBLE_YELLOW(145),
        CLEANING(240),
        STENCIL(241),
        PASTEL_PURPLE(37),
        NAVY_BLUE(83),
        WINE_RED(84),
        UNSUPPORT(255);
        
        int mId;

        private LabelColor(int id) {
            this.mId = id;
        }

        /**
         * A linear scan over values(), which returns a fresh array on each call. For example,
         * valueFromID(83) gives NAVY_BLUE and valueFromID(0) gives UNSUPPORT.
         */
        public static LabelColor valueFromID(int i) {
            for (LabelColor labelColor : values()) {
                if (labelColor.getId() == i) {
                    return labelColor;
                }
            }
            return UNSUPPORT;
        }

        public int getId() {
            return this.mId;
        }
    }

    /**
     * W12 uses 11 while its neighbours start at 18, and id 30 is skipped between R6_5 (29) and
     * R6_0 (31).
     */
    public enum PT {
        W3_5(18),
        W6(19),
        W9(20),
        W12(11),
        W18(21),
        W24(22),
        HS_W6(23),
        HS_W9(24),
        HS_W12(25),
        HS_W18(26),
        HS_W24(27),
        W36(28),
        R6_5(29),
        R6_0(31),
        R5_0(32),
        R4_0(33),
        R3_5(34),
        R3_0(35),
        R2_5(36),
        FLE_W21H45(37),
        HS3_W5(60),
        HS3_W9(61),
        HS3_W11(62),
        HS3_W21(63),
        HS3_W31(64),
        UNSUPPORT(255);
        
        int mId;

        private PT(int id) {
            this.mId = id;
        }

        public static PT valueFromID(int i) {
            for (PT pt : values()) {
                if (pt.getId() == i) {
                    return pt;
                }
            }
            return UNSUPPORT;
        }

        public int getId() {
            return this.mId;
        }

        /**
         * Takes an ordinal position, not an id. getId(3) returns 11 for W12, getId(25) returns 255
         * from UNSUPPORT itself, and getId(26) or getId(-1) returns 255 from the range check.
         */
        public static int getId(int i) {
            PT[] values = values();
            return (i < 0 || values.length <= i) ? UNSUPPORT.getId() : values[i].getId();
        }
    }

    /**
     * Uses the same ids as the first four PT constants. Its instance getId() is package-private,
     * so outside the package only the static getId(int) gives ids.
     */
    public enum PT3 {
        W3_5(18),
        W6(19),
        W9(20),
        W12(11),
        UNSUPPORT(255);
        
        int mId;

        private PT3(int id) {
            this.mId = id;
        }

        public static PT3 valueFromID(int i) {
            for (PT3 pt3 : values()) {
                if (pt3.getId() == i) {
                    return pt3;
                }
            }
            return UNSUPPORT;
        }

        int getId() {
            return this.mId;
        }

        /**
         * getId(0) gives 18, getId(4) gives 255 from UNSUPPORT, and getId(5) gives 255 from the
         * range check.
         */
        public static int getId(int i) {
            PT3[] values = values();
            return (i < 0 || values.length <= i) ? UNSUPPORT.getId() : values[i].getId();
        }
    }

    /**
     * Ids 1 to 17 and 55 to 57 match QL1100 and QL1115. This enum adds 38, 39, 58 and 59, which
     * neither of the other two decodes.
     */
    public enum QL700 {
        W17H54(1),
        W17H87(2),
        W23H23(3),
        W29H42(4),
        W29H90(5),
        W38H90(6),
        W39H48(7),
        W52H29(8),
        W62H29(9),
        W62H100(10),
        W12(11),
        W29(12),
        W38(13),
        W50(14),
        W54(15),
        W62(16),
        W60H86(17),
        W62RB(38),
        W54H29(39),
        W12DIA(55),
        W24DIA(56),
        W58DIA(57),
        W62H60(58),
        W62H75(59),
        UNSUPPORT(255);
        
        int mId;

        private QL700(int id) {
            this.mId = id;
        }

        public static QL700 valueFromID(int i) {
            for (QL700 ql700 : values()) {
                if (ql700.getId() == i) {
                    return ql700;
                }
            }
            return UNSUPPORT;
        }

        public int getId() {
            return this.mId;
        }

        /**
         * The position counts declaration order, so getId(17) returns 38 for W62RB, not 17.
         */
        public static int getId(int i) {
            QL700[] values = values();
            return (i < 0 || values.length <= i) ? UNSUPPORT.getId() : values[i].getId();
        }
    }

    /**
     * Extends the shared 1 to 17 set with ids 40, 41, 48, 49 and 50, plus 55 to 57.
     */
    public enum QL1100 {
        W17H54(1),
        W17H87(2),
        W23H23(3),
        W29H42(4),
        W29H90(5),
        W38H90(6),
        W39H48(7),
        W52H29(8),
        W62H29(9),
        W62H100(10),
        W12(11),
        W29(12),
        W38(13),
        W50(14),
        W54(15),
        W62(16),
        W60H86(17),
        W102(40),
        W102H51(41),
        W102H152(48),
        W103(49),
        W103H164(50),
        W12DIA(55),
        W24DIA(56),
        W58DIA(57),
        UNSUPPORT(255);
        
        int mId;

        private QL1100(int id) {
            this.mId = id;
        }

        public static QL1100 valueFromID(int i) {
            for (QL1100 ql1100 : values()) {
                if (ql1100.getId() == i) {
                    return ql1100;
                }
            }
            return UNSUPPORT;
        }

        public int getId() {
            return this.mId;
        }

        public static int getId(int i) {
            QL1100[] values = values();
            return (i < 0 || values.length <= i) ? UNSUPPORT.getId() : values[i].getId();
        }
    }

    /**
     * Holds every QL1100 constant with the same id, plus the DT_ constants at 51 to 54, so each
     * QL1100 id decodes to the same-named constant here.
     */
    public enum QL1115 {
        W17H54(1),
        W17H87(2),
        W23H23(3),
        W29H42(4),
        W29H90(5),
        W38H90(6),
        W39H48(7),
        W52H29(8),
        W62H29(9),
        W62H100(10),
        W12(11),
        W29(12),
        W38(13),
        W50(14),
        W54(15),
        W62(16),
        W60H86(17),
        W102(40),
        W102H51(41),
        W102H152(48),
        W103(49),
        W103H164(50),
        DT_W90(51),
        DT_W102(52),
        DT_W102H51(53),
        DT_W102H152(54),
        W12DIA(55),
        W24DIA(56),
        W58DIA(57),
        UNSUPPORT(255);
        
        int mId;

        private QL1115(int id) {
            this.mId = id;
        }

        /**
         * For example, valueFromID(52) gives DT_W102 here, while QL1100.valueFromID(52) gives
         * UNSUPPORT.
         */
        public static QL1115 valueFromID(int i) {
            for (QL1115 ql1115 : values()) {
                if (ql1115.getId() == i) {
                    return ql1115;
                }
            }
            return UNSUPPORT;
        }

        public int getId() {
            return this.mId;
        }

        /**
         * Because of the DT_ constants, positions after the QL1100 set shift: getId(22) returns 51
         * here but 55 in QL1100.
         */
        public static int getId(int i) {
            QL1115[] values = values();
            return (i < 0 || values.length <= i) ? UNSUPPORT.getId() : values[i].getId();
        }
    }
}
