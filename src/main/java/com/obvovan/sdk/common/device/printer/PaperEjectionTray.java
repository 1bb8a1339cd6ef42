package com.obvovan.sdk.common.device.printer;

/**
 * Output trays of a printer, with the name the printer's OUTBIN setting takes.
 */
public enum PaperEjectionTray {
    /**
     * Unknown has an empty name, so it gives no OUTBIN value.
     */
    Unknown(""),
    Auto_Output("AUTO"),
    /**
     * The first output tray takes the name "UPPER", not "TRAY1".
     */
    Tray1_Output("UPPER"),
    Mailbox1_Output("MAILBOX1"),
    Mailbox2_Output("MAILBOX2"),
    Mailbox3_Output("MAILBOX3"),
    Mailbox4_Output("MAILBOX4"),
    Mailbox5_Output("MAILBOX5"),
    Mx_Stacker("STACKER"),
    Mx_Sorter("SORTER");

    public final String pclCommand;

    PaperEjectionTray(String pclCommand) {
        this.pclCommand = pclCommand;
    }
}
