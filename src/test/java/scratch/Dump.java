package scratch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Dump {
    public static String tree(View v) {
        StringBuilder b = new StringBuilder();
        tree(v, 0, b);
        return b.toString();
    }

    private static void tree(View v, int depth, StringBuilder b) {
        String id = "";
        try {
            if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            id = "#" + v.getId();
        }
        b.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(' ').append(id)
                .append(" vis=").append(v.getVisibility()).append(" [").append(v.getLeft()).append(',').append(v.getTop())
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']')
                .append(v.isEnabled() ? "" : " disabled");
        if (v instanceof TextView) b.append(" '").append(((TextView) v).getText()).append('\'');
        b.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), depth + 1, b);
        }
    }

    public static String box(android.graphics.Bitmap b) {
        int minX = b.getWidth(), minY = b.getHeight(), maxX = -1, maxY = -1;
        for (int y = 0; y < b.getHeight(); y += 2) for (int x = 0; x < b.getWidth(); x += 2) {
            int c = b.getPixel(x, y);
            if (((c >> 16) & 0xff) < 200 || ((c >> 8) & 0xff) < 200 || (c & 0xff) < 200) {
                minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            }
        }
        return "page " + b.getWidth() + "x" + b.getHeight() + " content [" + minX + "," + minY + " - " + maxX + "," + maxY + "]";
    }
}
