/*
 * Maps between lower-case, dot-prefixed file extensions, MIME types and drawable icon resources
 * for a fixed set of document and JPEG types. The MIME constants are looked up in the platform
 * MimeTypeMap when the class initializes, and the static block then fills the lookup maps from
 * them. getExtension produces keys in the same dotted lower-case form that the extension maps use.
 */
package app.filer;

import android.webkit.MimeTypeMap;

import com.obvovan.mfc.brprint.R;

import java.util.HashMap;
import java.util.Locale;

public class FileExtensions {

	/**
	 * Static fields initialize in text order, so these maps exist before the constants below and
	 * the static block run.
	 */
	private static final HashMap<String, String> mimeToExtension = new HashMap<String, String>();
	private static final HashMap<String, Integer> mimeToIconRes = new HashMap<String, Integer>();
	private static final HashMap<String, String> extensionToMime = new HashMap<String, String>();
	private static final HashMap<String, Integer> extensionToIconRes = new HashMap<String, Integer>();

	/**
	 * A type unknown to the platform yields null here, and that null is what gets stored in the
	 * maps.
	 */
	public static final String MIME_TXT = getMimeType(".txt");
	public static final String MIME_PDF = getMimeType(".pdf");
	public static final String MIME_DOC = getMimeType(".doc");
	public static final String MIME_DOCX = getMimeType(".docx");
	public static final String MIME_PPT = getMimeType(".ppt");
	public static final String MIME_PPTX = getMimeType(".pptx");
	public static final String MIME_XLS = getMimeType(".xls");
	public static final String MIME_XLSX = getMimeType(".xlsx");
	public static final String MIME_JPG = getMimeType(".jpg");
	/**
	 * Aliases share the same string, so they index the same map entries.
	 */
	public static final String MIME_JPEG = MIME_JPG;
	public static final String MIME_TEXT = MIME_TXT;

	// 'extension -> icon resource', 'extension -> application/..' and
	// 'application/.. -> extension' are map.
	static {
		mimeToExtension.put(MIME_TXT, ".txt");
		mimeToExtension.put(MIME_PDF, ".pdf");
		mimeToExtension.put(MIME_DOC, ".doc");
		mimeToExtension.put(MIME_DOCX, ".docx");
		mimeToExtension.put(MIME_PPT, ".ppt");
		mimeToExtension.put(MIME_PPTX, ".pptx");
		mimeToExtension.put(MIME_XLS, ".xls");
		mimeToExtension.put(MIME_XLSX, ".xlsx");
		mimeToExtension.put(MIME_JPG, ".jpg");

		extensionToMime.put(".txt", MIME_TXT);
		extensionToMime.put(".pdf", MIME_PDF);
		extensionToMime.put(".doc", MIME_DOC);
		extensionToMime.put(".docx", MIME_DOCX);
		extensionToMime.put(".ppt", MIME_PPT);
		extensionToMime.put(".pptx", MIME_PPTX);
		extensionToMime.put(".xls", MIME_XLS);
		extensionToMime.put(".xlsx", MIME_XLSX);
		extensionToMime.put(".jpg", MIME_JPG);

		mimeToIconRes.put(MIME_TXT, R.drawable.icon_doc_text);
		mimeToIconRes.put(MIME_PDF, R.drawable.icon_doc_pdf);
		mimeToIconRes.put(MIME_DOC, R.drawable.icon_doc_word);
		mimeToIconRes.put(MIME_DOCX, R.drawable.icon_doc_word);
		mimeToIconRes.put(MIME_PPT, R.drawable.icon_doc_ppt);
		mimeToIconRes.put(MIME_PPTX, R.drawable.icon_doc_ppt);
		mimeToIconRes.put(MIME_XLS, R.drawable.icon_doc_excel);
		mimeToIconRes.put(MIME_XLSX, R.drawable.icon_doc_excel);
		mimeToIconRes.put(MIME_JPG, R.drawable.icon_doc_jpg);

		extensionToIconRes.put(".txt", R.drawable.icon_doc_text);
		extensionToIconRes.put(".pdf", R.drawable.icon_doc_pdf);
		extensionToIconRes.put(".doc", R.drawable.icon_doc_word);
		extensionToIconRes.put(".docx", R.drawable.icon_doc_word);
		extensionToIconRes.put(".ppt", R.drawable.icon_doc_ppt);
		extensionToIconRes.put(".pptx", R.drawable.icon_doc_ppt);
		extensionToIconRes.put(".xls", R.drawable.icon_doc_excel);
		extensionToIconRes.put(".xlsx", R.drawable.icon_doc_excel);
		extensionToIconRes.put(".jpg", R.drawable.icon_doc_jpg);
	}

	public static String getExtension(String file_path) {
		// Null and empty both give "", which matches no map key.
		if ((file_path == null) || (file_path.equals("")))
			return "";

		String lower_name = file_path.toLowerCase(Locale.getDefault());
		// Takes the text from the last dot onward, dot included. "Report.Final.PDF" gives ".pdf",
		// and a name with no dot gives "".
		int last_dot = lower_name.lastIndexOf(".");
		return last_dot >= 0 ? lower_name.substring(last_dot) : "";
	}

	public static int getIconResource(String file_extension) {
		Integer resid = extensionToIconRes.get(file_extension);
		// An unknown or null extension gives 0, which Android treats as no resource. Keys need the
		// leading dot, as in ".pdf".
		return (resid == null) ? 0 : resid;
	}

	public static String getMimeType(String file_extension) {
		// The first character is always dropped, because MimeTypeMap takes extensions without the
		// dot. ".pdf" is looked up as "pdf", and an argument without its dot loses a real letter.
		if (file_extension.length() > 0)
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					file_extension.substring(1));
		else
			return null;
	}
}
