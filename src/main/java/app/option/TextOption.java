/*
 * An option item that stores its name and text value as given.
 */
package app.option;

public class TextOption extends OptionItem {

	public TextOption(String mName, String value) {
		super(mName, value);
	}

}
