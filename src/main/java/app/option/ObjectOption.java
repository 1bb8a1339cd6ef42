package app.option;

public class ObjectOption extends OptionItem {

  /**
   * @param mName
   * @param mObj : Object から toString で文字列にして保持する.
   */
  public ObjectOption(String mName, Object mObj) {
    // A null object stays null rather than becoming the text "null".
    super(mName, mObj != null ? mObj.toString() : null);
  }

}
