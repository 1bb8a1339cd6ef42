package app.option;

/**
 * A named option value held as text.
 */
public class OptionItem {

	private final String name;
	/**
	 * Both fields are fixed at construction; either may be null.
	 */
	private final String value;

	public OptionItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
