/*
 * Decides which entries a directory listing keeps, by mode and by file extension: directories pass
 * unless mode is 1, and files fail in mode 2 and otherwise pass only when their lower-cased last
 * dot and suffix is in the list, so any other mode keeps both.
 */
package app.filer;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Locale;

public class ExtensionFilter implements FileFilter {

    private ArrayList<String> extensions = new ArrayList<>();
    private int mode;

    // Modes: 1 = documents only, 2 = directories only, 3 = both.

    public ExtensionFilter(String[] extensions, int mode) {
        for (int i = 0, len = extensions.length; i < len; i++) {
            this.extensions.add(extensions[i]);
        }
        this.mode = mode;
    }

    public boolean hasExtension(String extension) {
        // Exact, case-sensitive lookup; accept passes a lower-cased suffix with its dot, such as
        // ".pdf", so list entries must be written that way to match.
        return this.extensions.contains(extension) ? true : false;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return mode == 1 ? false : true;
        } else {
            if (mode == 2) return false;
        }
        String path = file.getName().toString().toLowerCase(Locale.getDefault());
        if (path != null && path.length() > 0) {
            int idx = path.lastIndexOf(".");
            // "Notes.PDF" yields ".pdf"; a name with no dot or ending in a dot is rejected, while
            // a name that is only ".pdf" has its dot at 0 and matches.
            if (idx >= 0 && idx < path.length() - 1) {
                return hasExtension(path.substring(idx));
            }
        }
        return false;
    }
}
