/*
 * Checks print ticket items. A missing item throws NullPointerException, and a dpi or media
 * dimension that is zero or negative throws IllegalArgumentException; both use the caller's
 * message.
 */
package validation;

import com.obvovan.mfc.gcp.descriptor.CJT;

public class TicketValidator {

    public static void validateDpi(CJT.DpiTicketItemOrBuilder dpi, String message) {
        dpi = Checks.checkNotNull(dpi, message);
        Checks.checkArgument(dpi.getHorizontalDpi() > 0, message);
        Checks.checkArgument(dpi.getVerticalDpi() > 0, message);
    }

    public static void validateMediaSize(CJT.MediaSizeTicketItemOrBuilder mediaSize, String message) {
        mediaSize = Checks.checkNotNull(mediaSize, message);
        Checks.checkArgument(mediaSize.getHeightMicrons() > 0, message);
        Checks.checkArgument(mediaSize.getWidthMicrons() > 0, message);
    }
}
