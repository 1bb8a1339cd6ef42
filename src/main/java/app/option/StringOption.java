/*
 * An option item that stores its name and string value as given.
 */
package app.option;

public class StringOption extends OptionItem {

	public StringOption(String mName, String mStr) {
		super(mName, mStr);
	}

}
