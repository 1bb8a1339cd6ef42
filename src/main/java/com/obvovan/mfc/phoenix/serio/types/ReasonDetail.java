package com.obvovan.mfc.phoenix.serio.types;

/**
 * Device status reasons, each with a numeric code, a severity and a readable text; codes run from
 * 0 to 15, with -1 kept for UNKNOWN.
 */
public enum ReasonDetail {

    /**
     * reason,errorLv
     */
    UNKNOWN                 (-1, ErrorLv.Error,     "undefind error"),
    /** No Error (IDLE/PRINTING/PROCESSING/SLEEP)    */         
    NoError                 (0, ErrorLv.Normal,     "No Error (IDLE/PRINTING/PROCESSING/SLEEP)"),
	
    /** Cover Open (CoverOpen+ADFCoverOpen)          */ 
    CoverOpen               (1, ErrorLv.Error,      "Cover Open (CoverOpen+ADFCoverOpen)"),
    
    /** Paper Jams　(Includes transport route)          */ 
    PaperJam                (2, ErrorLv.Error,      "Paper Jams\u3000(Includes transport route)"),
    
    /** Toner/Ink/FixedLiquid Low (can printing)*/ 
    Low                     (3, ErrorLv.Warning,    "Toner/Ink/FixedLiquid Low (CAN printing)"),
    
    /** Replace Toner/Ink/FixedLiquid (can not printing)*/
    Empty                   (4, ErrorLv.Error,      "Replace Toner/Ink/FixedLiquid\u3000(can not printing)"),
    
    /** Change Drum　 */
    ChangeDrum              (5, ErrorLv.Warning,    "Change Drum"),

    /** Consumable Warnings(user reparable)*/
    WarningUserRepairable   (6, ErrorLv.Warning,    "Consumable Warnings(user reparable)"),
    /** Consumable Errors(user reparable)*/
    ErrorUserRepairable     (7, ErrorLv.Error,      "Consumable Errors(user reparable)"),

    /** Consumable Warnings(requires Service Engineer)*/
    WarningSERepairable		( 8, ErrorLv.Warning   ,"Consumable Warnings(requires Service Engineer)"),
    /** Consumable Errors(requires Service Engineer)*/
    ErrorSERepairable		( 9, ErrorLv.Error     ,"Consumable Errors(requires Service Engineer)"),

    /** Memory Errors*/
    MemoryError				(10, ErrorLv.Error     ,"Memory Errors"),
    /** Paper Input Errors (No Paper, Size Mismatch etc..)    */
    PaperFeedError			(11, ErrorLv.Error     ,"Paper Input Errors (No Paper, Size Mismatch etc..) "),
	
    /** Paper Output Errors (about paper ejection)   */
    PaperEjectionError		(12, ErrorLv.Error     ,"Paper Output Errors (about paper ejection)"),
    /** Installation Error (about supply empty, for example No Cartridge, Illegal toner, etc..)*/
    InstallationError		(13, ErrorLv.Error     ,"Installation Error (about supply empty, for example No Cartridge, Illegal toner, etc..)"),
    /** Hardware/Mechanical Errors (about Services, for example Engine,Hardware)*/
    MachineError			(14, ErrorLv.Error     ,"Hardware/Mechanical Errors (about Services, for example Engine,Hardware)"),

    /** Miscellaneous Errors (other errors)*/
    MiscellaneousError		(15, ErrorLv.Error     ,"Miscellaneous Errors (other errors)");


    private final String details;
    private final int errorCode;
    private final ErrorLv errorLv;

	public String getDetails() {
		return details;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public ErrorLv getErrorLv() {
		return errorLv;
	}
	
	
	ReasonDetail(final int pErrorCode, final ErrorLv pErrLv, final String pDetails){
		errorCode = pErrorCode;
		errorLv   = pErrLv;
		details   = pDetails;
	}
	
	/**
	 * Linear search by code; a code outside 0 to 15 gives UNKNOWN, whose level is Error, so
	 * unrecognised codes read as errors.
	 */
	public static ReasonDetail valueOf(final int pErrorCode) {
		for ( ReasonDetail e : values() ) {
			if ( e.getErrorCode() == pErrorCode ) {
				return e;
			}
		}
		return UNKNOWN;
	}	
	
}
