package settings;

/**
 * A text value held by a connector descriptor, such as the device name.
 */
public class StringSetting implements Setting {

    private final String value;

    public StringSetting(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The value itself, so that the descriptor's text getters read it. */
    @Override
    public String toString() {
        // A null value gives null here, not the text "null".
        return value;
    }
}
