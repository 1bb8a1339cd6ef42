/*
 * Holds extension and MIME constants for the text and office documents handled, the lookup tables
 * between them, and a static registry of the document preview activity. EXT2MIME and MIME2EXT map
 * both ways over the same eight types. MIME2PSSOURCETYPE folds each MIME type onto a printing
 * source code, and EXCELMIMES marks the spreadsheet types. getExtByFilename yields keys in the
 * lowercase dotted form these maps use. destroyIfDocumentPreviewing finishes the previously
 * registered preview activity before registering a new one.
 */
package com.obvovan.mfc.brprint.generic;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CloudBase {
	/**
	 * These tables are built during class initialisation, above the constant declarations. This
	 * works because the EXT_, MIME_ and PRINTING_SOURCE_ values are compile-time constants that
	 * are inlined. HTML has constants but appears in no table, so lookups for .html or text/html
	 * return null.
	 */
	public static final Map<String,String> EXT2MIME = getExtMap();
	private static Map<String, String> getExtMap() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(CloudBase.EXT_TXT, CloudBase.MIME_TXT);
		map.put(CloudBase.EXT_PDF, CloudBase.MIME_PDF);
		map.put(CloudBase.EXT_DOC,  CloudBase.MIME_MS_DOC);
		map.put(CloudBase.EXT_DOCX, CloudBase.MIME_MS_DOCX);
		map.put(CloudBase.EXT_XLS,  CloudBase.MIME_MS_XLS);
		map.put(CloudBase.EXT_XLSX, CloudBase.MIME_MS_XLSX);
		map.put(CloudBase.EXT_PPT,  CloudBase.MIME_MS_PPT);
		map.put(CloudBase.EXT_PPTX, CloudBase.MIME_MS_PPTX);
		// Wrapped as unmodifiable, so a put or remove on the public map throws
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(map);
	}
	public static final Map<String,String> MIME2EXT = getMimeMap();
	private static Map<String, String> getMimeMap() {
		Map<String,String> map = new HashMap<String,String>();
		map.put(CloudBase.MIME_TXT, CloudBase.EXT_TXT);
		map.put(CloudBase.MIME_PDF, CloudBase.EXT_PDF);
		map.put(CloudBase.MIME_MS_DOC,  CloudBase.EXT_DOC);
		map.put(CloudBase.MIME_MS_DOCX, CloudBase.EXT_DOCX);
		map.put(CloudBase.MIME_MS_XLS,  CloudBase.EXT_XLS);
		map.put(CloudBase.MIME_MS_XLSX, CloudBase.EXT_XLSX);
		map.put(CloudBase.MIME_MS_PPT,  CloudBase.EXT_PPT);
		map.put(CloudBase.MIME_MS_PPTX, CloudBase.EXT_PPTX);
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Old and new formats share one code: both Word MIME types give PRINTING_SOURCE_DOC (7), and
	 * likewise both spreadsheet types give 8 and both presentation types give 9.
	 */
	public static final Map<String,Integer> MIME2PSSOURCETYPE = getPsSrcTypeMap();
	private static Map<String, Integer> getPsSrcTypeMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put(CloudBase.MIME_TXT,
				PRINTING_SOURCE_TXT);
		map.put(CloudBase.MIME_PDF,
				PRINTING_SOURCE_PDF);
		map.put(CloudBase.MIME_MS_DOC,
				PRINTING_SOURCE_DOC);
		map.put(CloudBase.MIME_MS_DOCX,
				PRINTING_SOURCE_DOC);
		map.put(CloudBase.MIME_MS_XLS,
				PRINTING_SOURCE_XLS);
		map.put(CloudBase.MIME_MS_XLSX,
				PRINTING_SOURCE_XLS);
		map.put(CloudBase.MIME_MS_PPT,
				PRINTING_SOURCE_PPT);
		map.put(CloudBase.MIME_MS_PPTX,
				PRINTING_SOURCE_PPT);
		return Collections.unmodifiableMap(map);
	}
	public static final Set<String> EXCELMIMES = getExcelMimeList();
	private static Set<String> getExcelMimeList() {
		Set<String> set = new HashSet<String>();
		set.add(CloudBase.MIME_MS_XLS);
		set.add(CloudBase.MIME_MS_XLSX);
		return Collections.unmodifiableSet(set);
	}

	public static final String EXT_TXT  = ".txt";
	public static final String EXT_PDF  = ".pdf";
	public static final String EXT_DOC  = ".doc";
	public static final String EXT_DOCX = ".docx";
	public static final String EXT_XLS  = ".xls";
	public static final String EXT_XLSX = ".xlsx";
	public static final String EXT_PPT  = ".ppt";
	public static final String EXT_PPTX = ".pptx";
	public static final String EXT_HTML = ".html";

	public static final String MIME_TXT  = "text/plain";
	public static final String MIME_PDF  = "application/pdf";
	public static final String MIME_MS_DOC  = "application/msword";
	public static final String MIME_MS_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String MIME_MS_XLS  = "application/vnd.ms-excel";
	public static final String MIME_MS_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public static final String MIME_MS_PPT  = "application/vnd.ms-powerpoint";
	public static final String MIME_MS_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
	public static final String MIME_HTML = "text/html";

	public static final int PRINTING_SOURCE_JPG = 0;
	public static final int PRINTING_SOURCE_PDF = 1;
	public static final int PRINTING_SOURCE_WEB = 2;
	public static final int PRINTING_SOURCE_SCN = 3;
	public static final int PRINTING_SOURCE_TXT = 4;
	public static final int PRINTING_SOURCE_MAIL_TXT  = 5;
	public static final int PRINTING_SOURCE_MAIL_HTML = 6;
	public static final int PRINTING_SOURCE_DOC = 7;
	public static final int PRINTING_SOURCE_XLS = 8;
	public static final int PRINTING_SOURCE_PPT = 9;

    /**
     * Weak references, so this registry does not stop a closed activity or its runnable from being
     * garbage collected; get() returns null once they are.
     */
    private static WeakReference<Activity> mRefDocumentActivity = null;
    private static WeakReference<Runnable> mRefPreDestoryRunnable = null;

	/**
	 * Returns the text from the last dot to the end, dot included, lowercased with the default
	 * locale. Report.PDF gives .pdf and archive.tar.gz gives .gz. Returns null for a null name or
	 * a name without a dot.
	 */
	public static String getExtByFilename(String filename) {
		int index = -1;
		String ext = null;
		if (null == filename) {
			return null;
		}
		index = filename.lastIndexOf('.');
		if (0 > index) {
			return null;
		}
		ext = filename.substring(index);
		ext = ext.toLowerCase(Locale.getDefault());
		return ext;
	}

    /**
     * Synchronized on the class, so concurrent calls cannot interleave the read and the
     * replacement of the two static references. The previous activity is finished only if it is
     * still reachable and not already finishing, and its stored runnable runs first. The new pair
     * is then registered; a null runnable clears the old one so it cannot run later.
     */
    public synchronized static void destroyIfDocumentPreviewing(Activity activity, Runnable preDestoryRunnable){
        Activity ref = (null != mRefDocumentActivity) ? mRefDocumentActivity.get() : null;
        if (null != ref && !ref.isFinishing()) {
            Runnable preDestoryAction = (null != mRefPreDestoryRunnable) ? mRefPreDestoryRunnable.get() : null;
            if (null != preDestoryAction) {
                preDestoryAction.run();
            }
            ref.finish();
        }
        mRefDocumentActivity = new WeakReference<>(activity);
        if (null == preDestoryRunnable) {
            mRefPreDestoryRunnable = null;
        } else {
            mRefPreDestoryRunnable = new WeakReference<>(preDestoryRunnable);
        }
    }
}
