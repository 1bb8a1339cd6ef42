/*
 * Fetches a plugin catalogue from a fixed server and caches each plugin's icons locally, with both
 * jobs running as AsyncTasks off the main thread. GetPackageInfoTask reads the list XML through
 * openUrlStream, turns each app element into a PluginPackageInfo and returns them. GetIconTask
 * takes those objects, downloads their icon URLs into the plugin cache directory and writes the
 * local file paths back into the same objects. It therefore relies on the URLs the catalogue parse
 * has already filled in. Both tasks share openUrlStream, which turns any non-200 response into an
 * IOException.
 */
package com.obvovan.mfc.brprint.v2.plugin;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.obvovan.mfc.brprint.TheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provide util methods of Plugin app.
 *
 */
public class PluginUtil {

    /**
     * Base for the catalogue URL and for any icon URL that does not start with "http".
     */
    private static final String URL_SERVER =
            "https://plugins.example/plugin/";

    private static final String TAG = PluginUtil.class.getSimpleName();

    private static final String URL_APP_LIST = "list.xml";

    /**
     * Cache file names are the package name plus one of these suffixes, so each package has three
     * fixed files and a later download overwrites the earlier one.
     */
    private static final String SUFFIX_ICON_CACHE = ".icon.png";

    private static final String SUFFIX_LAUNCH_ICON_CACHE = ".launch.icon.png";

    private static final String SUFFIX_LAUNCHPRESS_ICON_CACHE = ".launchpress.icon.png";

    public static class GetPackageInfoTask extends AsyncTask<Void, Void, List<PluginPackageInfo>> {

        private static final String LIST_ENCODING = "utf8";

        private static final String TAG_ROOT = "plugins";

        private static final String TAG_APP = "app";

        private static final String TAG_ID = "id";

        private static final String TAG_TITLE = "title";

        private static final String TAG_PACKAGE = "package";

        private static final String TAG_ICON = "icon";

        private static final String TAG_LAUNCH_ICON = "launchicon";

        private static final String TAG_LAUNCHPRESS_ICON = "launchiconpress";

        private static final String TAG_REGION = "region";

        private static final String ATTR_REGION = "region";

        @Override
        protected List<PluginPackageInfo> doInBackground(Void... voids) {
            // Starts empty so that a failed download returns an empty list, never null.
            List<PluginPackageInfo> packageInfos = new ArrayList<>();
            InputStream is = null;
            try {
                is = openUrlStream(URL_SERVER + URL_APP_LIST);
                // Parse errors are handled inside searchPackageInfo, so only the connection or
                // stream can throw here.
                packageInfos = searchPackageInfo(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return packageInfos;
        }

        /**
         * Walks the pull-parser events with one open app at a time: a start tag named app begins a
         * new object, child tags fill it, and its end tag adds it to the result. Child tags seen
         * while no app is open are ignored, and the root tag is never checked. On any IO or XML
         * error the whole list is cleared, so a partial catalogue is never returned.
         */
        private List<PluginPackageInfo> searchPackageInfo(InputStream in) {
            ArrayList<PluginPackageInfo> packageInfos = new ArrayList<>();
            if (in != null) {
                XmlPullParser xppListServer = Xml.newPullParser();
                try {
                    xppListServer.setInput(in, LIST_ENCODING);
                    PluginPackageInfo app = null;
                    for (int eventType = xppListServer.getEventType();
                         eventType != XmlPullParser.END_DOCUMENT;
                         eventType = xppListServer.next()) {
                        String tag;
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                tag = xppListServer.getName();
                                // A second app start before the first one closes replaces the
                                // unfinished one, which is then dropped.
                                if (TAG_APP.equals(tag)) {
                                    app = new PluginPackageInfo();
                                }
                                if (app != null) {
                                    if (TAG_ID.equals(tag)) {
                                        try {
                                            app.setId(Integer.parseInt(getText(xppListServer)));
                                        } catch (NumberFormatException e) {
                                            // A non-numeric id falls back to 99 instead of
                                            // dropping the app.
                                            app.setId(99);
                                        }
                                    } else if (TAG_TITLE.equals(tag)) {
                                        // getAttributeValue returns null when the attribute is
                                        // missing, so such a title is stored under a null region
                                        // key.
                                        String region = xppListServer.getAttributeValue("", ATTR_REGION);
                                        app.getTitles().put(region, getText(xppListServer));
                                    } else if (TAG_PACKAGE.equals(tag)) {
                                        app.setPackageName(getText(xppListServer));
                                    } else if (TAG_ICON.equals(tag)) {
                                        app.setIconUrl(getText(xppListServer));
                                    } else if (TAG_LAUNCH_ICON.equals(tag)) {
                                        app.setLaunchIconUrl(getText(xppListServer));
                                    }else if (TAG_LAUNCHPRESS_ICON.equals(tag)) {
                                        app.setLaunchIconPressUrl(getText(xppListServer));
                                    } else if (TAG_REGION.equals(tag)) {
                                        app.getSupportRegions().add(getText(xppListServer));
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if (app != null) {
                                    tag = xppListServer.getName();
                                    if (TAG_APP.equals(tag)) {
                                        // Duplicates are detected with contains, which means
                                        // PluginPackageInfo.equals decides what counts as the same
                                        // app.
                                        if (!packageInfos.contains(app)) {
                                            packageInfos.add(app);
                                        }
                                        // Clearing the current app makes tags between this app and
                                        // the next one ignored.
                                        app = null;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    packageInfos.clear();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    packageInfos.clear();
                }
            }
            return packageInfos;
        }

        /**
         * Called on a start tag; it joins every TEXT event up to the first end tag and leaves the
         * parser on that end tag. The main loop's next() then moves past it, and its END_TAG case
         * does nothing because the name is not app. For example, raw XML "A &amp;amp; B" comes
         * from the parser as "A &amp; B" and is returned as "A & B".
         */
        private static String getText(XmlPullParser parser) throws IOException, XmlPullParserException {
            int eventType = parser.getEventType();
            StringBuilder buf = new StringBuilder();
            while (eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    buf.append(parser.getText());
                }
                eventType = parser.next();
            }
            return unescapeHtml(buf.toString());
        }

        private static String unescapeHtml(String input) {
            // &amp; is decoded last so that an escaped entity such as "&amp;lt;" becomes the
            // literal "&lt;" rather than being decoded twice into "<".
            return input.replaceAll("&#39;", "'")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">")
                    .replaceAll("&amp;", "&");
        }

    }

    /**
     * Returns true if at least one package had all three icons saved in this run, and false
     * otherwise.
     */
    public static class GetIconTask extends AsyncTask<PluginPackageInfo, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PluginPackageInfo... params) {
            boolean res = false;
            for (PluginPackageInfo info : params) {
                // A package that already has a main icon path is skipped entirely, including its
                // launch icons.
                if (info.getIconPath() != null && info.getIconPath().length() > 0) {
                    continue;
                }
                File iconFile = new File(TheDir.PluginCache.getDir(),
                        info.getPackageName() + SUFFIX_ICON_CACHE);
                if (info.getIconUrl() != null && saveIcon(info.getIconUrl(), iconFile)) {
                    info.setIconPath(iconFile.getPath());
                } else {
                    // When a download fails, the package's remaining icons are not fetched and it
                    // does not count towards the result, but any path already set stays set.
                    continue;
                }
                File launchIconFile = new File(TheDir.PluginCache.getDir(),
                        info.getPackageName() + SUFFIX_LAUNCH_ICON_CACHE);
                if (info.getLaunchIconUrl() != null && saveIcon(info.getLaunchIconUrl(), launchIconFile)) {
                    info.setLaunchIconPath(launchIconFile.getPath());
                } else {
                    continue;
                }
                File launchIconPressFile = new File(TheDir.PluginCache.getDir(),
                        info.getPackageName() + SUFFIX_LAUNCHPRESS_ICON_CACHE);
                if (info.getLaunchIconPressUrl() != null && saveIcon(info.getLaunchIconPressUrl(), launchIconPressFile)) {
                    info.setLaunchIconPressPath(launchIconPressFile.getPath());
                } else {
                    continue;
                }
                // Reached only after all three icons for this package were saved.
                res = true;
            }
            return res;
        }

        /**
         * Copies the HTTP body into fileOut in 1024-byte chunks and returns false on any
         * IOException from connecting, opening the file or copying.
         */
        private boolean saveIcon(String url, File fileOut) {
            boolean res = true;
            InputStream input = null;
            OutputStream output = null;
            // relative icon paths are resolved against the plugin server
            if (!url.startsWith("http")) {
                // For example, "icons/a.png" becomes the server base URL followed by
                // "icons/a.png".
                url = URL_SERVER + url;
            }
            try {
                input = openUrlStream(url);
                output = new FileOutputStream(fileOut);
                byte[] buff = new byte[1024];
                int r;
                // read returns -1 at end of stream, so the loop stops on any non-positive count.
                while ((r = input.read(buff, 0, buff.length)) > 0) {
                    output.write(buff, 0, r);
                }
            } catch (IOException e) {
                e.printStackTrace();
                res = false;
            } finally {
                // The two streams are closed in separate try blocks so that a failure closing one
                // still lets the other close.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return res;
        }
    }

    /**
     * getResponseCode sends the request; any status other than 200 (for example 404) becomes an
     * IOException carrying that code. The caller owns the returned stream and must close it, as
     * both tasks do in their finally blocks.
     */
    private static InputStream openUrlStream(String url) throws IOException {
        Log.d(TAG, "openUrlStream( " + url + " )");
        URL u = new URL(url);
        HttpURLConnection con = (HttpURLConnection) u.openConnection();
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(
                    "openConnectionStream: Server returns error: " +
                            con.getResponseCode());
        }
        return con.getInputStream();
    }

}
