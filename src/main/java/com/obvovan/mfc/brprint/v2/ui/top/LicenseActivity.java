package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.GATrackedActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

import validation.Checks;

/**
 * Activity to show open source license.
 */
@AndroidLayout(R.layout.activity_license)
public class LicenseActivity extends GATrackedActivityBase {

	/**
	 * A license entry.
	 */
	private static class LicenseEntry {

		/**
		 * The package.
		 */
		public String title = null;

		/**
		 * The main text file.
		 */
		public String path = null;

		/**
		 * Other files like NOTICE.txt
		 */
		public List<String> extraFiles = null;
	}

	/**
	 * Builds a numbered text view holding the license text and its extra files.
     *
     * @param assets the assets
     * @param entry  the license entry
     * @param index  the number shown before the title
     * @return the text view
     */
    private TextView buildLicenseView(AssetManager assets, LicenseEntry entry, int index) {
        // Text layout: "1. title", a blank line, then the main file and each extra file, each
        // followed by a blank line.
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(index));
        sb.append(". ");
        sb.append(entry.title);
        sb.append("\n\n");

        // A failed read keeps whatever text was added so far, so at least the numbered title is
        // still shown.
        try {
            String license_text = readAssetText(assets, entry.path);
            sb.append(license_text);
            sb.append("\n\n");
            List<String> extraFiles = entry.extraFiles;
            if (extraFiles != null) {
                for (String extraFile : extraFiles) {
                    String extra_text = readAssetText(assets, extraFile);
                    sb.append(extra_text);
                    sb.append("\n\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tv = (TextView)getLayoutInflater().inflate(R.layout.license_view, null);
        tv.setText(sb);
        return tv;
    }

	/**
	 * Reads the text from an asset file.
	 *
	 * @param assets the assets
	 * @param path the path
	 * @return the string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private String readAssetText(AssetManager assets, String path) throws IOException {
		int size;

		InputStream is = null;
		String ret = "";
		try {
			ByteArrayBuffer buf = new ByteArrayBuffer(4096);

			is = assets.open(path);
			byte[] tmp = new byte[4096];
			while (true) {
				// A read that returns zero or -1 ends the loop; the bytes collected so far are
				// decoded as UTF-8.
				if ((size = is.read(tmp, 0, tmp.length)) > 0) {
					buf.append(tmp, 0, size);
					continue;
				}
				break;
			}
			ret = new String(buf.buffer(), 0, buf.length(), "UTF-8");
		} finally {
			if (is != null) {
				is.close();
			}
		}
        return ret;
    }

	/**
	 * Loads a list of license text files from the asset folder. E.g. '*.license'
	 * 
	 * @param assets the AssetManager
	 *
	 * @return the license list
	 */
	private List<LicenseEntry> loadLicenseList(AssetManager assets) {
		List<LicenseEntry> list = new ArrayList<>();
		try {
			List<String> extraList = new ArrayList<>();

			for (String name : assets.list("license")) {
				// For example "foo.license" becomes an entry titled "foo"; any other file name
				// goes into the extra file list.
				if (name.toLowerCase(Locale.ENGLISH).endsWith(".license")) {
					  String title = name.substring(0, name.lastIndexOf("."));
					  LicenseEntry license = new LicenseEntry();
					  license.title = title;
					  license.path = "license/" + name;
					  list.add(license);
				  } else {
					  extraList.add(name);
				  }
			}
			// An extra file belongs to every license whose title appears anywhere in its name, so
			// one file can be attached to several licenses.
			for (LicenseEntry license : list) {
				for (String extra : extraList) {
					if (extra.contains(Checks.requireNonNull(license.title))) {
						if (license.extraFiles == null) {
							license.extraFiles = new ArrayList<>();
						}
						license.extraFiles.add("license/" + extra);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getResources().getBoolean(R.bool.is_landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AssetManager assets = getResources().getAssets();

		LinearLayout layout = (LinearLayout) findViewById(R.id.license_layout);

		// Numbering starts at 1 and follows the order in which the asset folder was listed.
		int index = 1;

		for (LicenseEntry license : loadLicenseList(assets)) {
            TextView textView = buildLicenseView(assets, license, index++);
			if (textView != null) {
                layout.addView(textView);
            }
		}
	}
}
