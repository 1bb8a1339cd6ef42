package com.obvovan.sdk.common.device.printer;

/**
 * Paper sources of a printer, with the name the printer's SOURCETRAY setting takes.
 */
public enum PaperFeedingTray {
    /**
     * AutoTray lets the printer pick its own source.
     */
    AutoTray("AUTO"),
    MPTray("MPTRAY"),
    Tray1("TRAY1"),
    Tray2("TRAY2"),
    Tray3("TRAY3"),
    Tray4("TRAY4"),
    Tray5("TRAY5");

    public final String brpclCommand;

    PaperFeedingTray(String brpclCommand) {
        this.brpclCommand = brpclCommand;
    }
}
