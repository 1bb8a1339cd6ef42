package com.obvovan.mfc.phoenix.serio.cmd;

/**
 * Converts command settings to the text sent in Serio commands.
 */
final class SerioValues {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private SerioValues() {
    }

    /**
     * The setting's text form; null stays null, so the element is left out of the command.
     */
    static String toSerio(Object value) {
        return value != null ? value.toString() : null;
    }
}
