/*
 * Wraps a PrintSession given at construction in a final field.
 */
package settings;

import session.PrintSession;

public class SettingsHolder {
    private final PrintSession settings;

    public SettingsHolder(PrintSession settings) {
        this.settings = settings;
    }

}
