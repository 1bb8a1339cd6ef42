package app.copy;

/**
 * One row of a copy option list: id is the option code (see CopyOptions), group the code of the
 * option it belongs to, value the number typed in for an entry such as the ratio.
 */
public class CopyOptionItem {
    public int id;
    public int group;
    public String label;
    public String value;
    public int iconId;
    /**
     * Rows start unselected and enabled until the list sets otherwise.
     */
    public boolean selected = false;
    public boolean enabled = true;
}
