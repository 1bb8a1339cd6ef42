package helper;

import com.obvovan.ptouch.sdk.PrinterInfo;

/**
 * Tells the models of the label and mobile printer series apart from those of the device search.
 */
public class ModelUtil {

    /**
     * True when the model's series (the letters before the first '-', as in "QL-820NWB") is one of
     * the label printer SDK's series ({@link PrinterInfo.Model}), PocketJet ("PJ") aside.
     */
    public static boolean isLabelModel(String modelName) {
        if (modelName == null) {
            return false;
        }
        // Removes every "Brother " in the name, not only a leading one, and then trims.
        String name = modelName.replace("Brother ", "").trim();
        int dash = name.indexOf('-');
        // A name with no dash, or with a dash first, has no series.
        if (dash <= 0) {
            return false;
        }
        // The trailing underscore makes the prefix match only models whose series is exactly these
        // letters, not a longer series.
        String series = name.substring(0, dash) + "_";
        if ("PJ_".equals(series)) {
            return false;
        }
        // The match is case-sensitive.
        for (PrinterInfo.Model model : PrinterInfo.Model.values()) {
            if (model.name().startsWith(series)) {
                return true;
            }
        }
        return false;
    }
}
