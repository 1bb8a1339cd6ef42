package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BrXMLParserTool {

	/**
	 * Shared with the page script: file-name paragraphs carry this value as their name attribute,
	 * and fileNameEllipsis looks them up by it.
	 */
	public static final String FILE_NAME_KEY = "fileNameKey";
	private static final String EN_NOTE_START = "<en-note";
	private static final String EN_NOTE_END = "</en-note>";
	private static final String EN_NODE_END = ">";
	private static final String NODE_EN_MEDIA = "en-media";
	private static final String NODE_EN_TODO = "en-todo";
	public static final String NODE_EN_MEDIA_START = "<en-media";
	public static final String NODE_EN_TODO_START = "<en-todo";
	public static final String NODE_EN_TODO_END = "</en-todo>";
	public static final String NODE_EN_MEDIA_END = "</en-media>";
	public static final String NODE_EN_CRYPT_START = "<en-crypt";
	public static final String NODE_EN_CRYPT_END = "</en-crypt>";
	private static final String NODE_EN_CRYPT = "en-crypt";
	private static final String NODE_IMAGE = "img";
	private static final String NODE_DIV = "div";
	private static final String NODE_NAME = "name";
	private static final String NODE_AUTO = "auto";
	private static final String NODE_ID = "id";
	private static final String NODE_SRC = "src";
	private static final String NODE_WIDTH = "width";
	private static final String NODE_HEIGHT = "height";
	private static final String NODE_STYLE = "style";
	private static final String NODE_ONCLICK = "onclick";
	private static final String NODE_TYPE = "type";
	private static final String NODE_VALUE = "value";
	private static final String NODE_ONERROR = "onerror";
	private static final String NODE_P = "P";
	private static final String NOT_SUPPORT_FILE_ICON = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_grayout.png'";
	private static final String NODE_TITLE = "title";
	private static final String NODE_HTML_END = "</html>";
	private static final String NODE_START_SIGN = "<";
	private static final String NODE_END = "/>";
	/**
	 * Removed from every converted fragment after it is read back from the cache file.
	 */
	private static final String REPLACE_STRING = "<?xml version=\"1.0\"encoding=\"utf-8\"?>";
	private static final String JS_META_NODE_BAK = "<meta content=\"width=device-width, minimum-scale=1.5\" name=\"viewport\"/> ";
	private static final String JS_SCRIPT_TYPE_START = "<script type=\"text/javascript\">";
	/**
	 * Opens a script block that is left unclosed here; parsingEnmlToHtml closes it with
	 * JS_SCRIPT_TYPE_END. onerrorFlag set here is later read by changeImgOnerror.
	 */
	private static final String JS_HEAD_INTERACTION_FUNCTIONS = 
										JS_SCRIPT_TYPE_START+"var onerrorFlag = window.Android.getLoadFlag();";
	private static final String HTML_BODY_END = "</body>";
	/**
	 * Closes the body and opens the trailing script. changeImgOnerror shows the damaged-image icon
	 * when onerrorFlag is above zero and the loading icon otherwise. showAndroidToast passes an
	 * element's id, the media hash, to Android.downloadResource.
	 */
	private static final String JS_INTERACTION_FUNCTIONS = 
									HTML_BODY_END +
									JS_SCRIPT_TYPE_START + 
									"function showAndroidToast(id) {" +
									"var hash = document.getElementById(id).id;" + 
									"Android.downloadResource(hash)" +
									"}" +
									"function changeImgOnerror(name) { " +
									"var obj=document.getElementsByName(name);" +
									"for(var pos=0;pos<obj.length;pos++){ "+ 
									"if ( window.onerrorFlag > 0 ) { " +
									"obj[pos].src = 'file:///android_res/drawable/evernote_ic_damage.png';} else { " +
									"obj[pos].src = 'file:///android_res/drawable/evernote_ic_loadingimg.png';} } }" +
									"function changeImageSrcByName(name,msrc) { var obj=document.getElementsByName(name); " +
									"for(var pos=0;pos<obj.length;pos++){ obj[pos].src = msrc; }}" +
									"function changeImageWidth(mwidth) { var obj=document.getElementsByTagName(\"img\"); " +
									"for( var pos = 0; pos < obj.length;pos++) { " +
									" obj[pos].style.maxWidth =  mwidth; } }";
	/**
	 * fileNameEllipsis caps the width at the smaller of 70% of innerWidth and _width. It trims
	 * each name taken from the title, and when its measured width is too wide, getSubString drops
	 * one character per recursion until the text plus "..." and the last 10 characters fits.
	 * strLength weighs characters as 1 to 4 units by code point range, and getFontWidth measures
	 * one "4" in a hidden span.
	 */
	private static final String JS_FILENAME_ELLIPSIS = 
									"function fileNameEllipsis(_width) { var obj = document.getElementsByName(\"" +FILE_NAME_KEY + "\"); var width = window.innerWidth / 10 * 7;"+
									"if ( width > _width ) {width = _width;}" +
									" for( var pos = 0; pos < obj.length; pos++ ) { var str = trim( obj[pos].title); var length = strLength(str); var endStr = \"...\" + str.substring(str.length - 10, str.length ); " +
									"var fontwidth = getFontWidth(\"12\")*length;"+
									"if ( fontwidth > width ) {var font = getSubString( width, str, endStr); obj[pos].textContent = font; } else {obj[pos].textContent = str; } } }  "+
									"function trim(str) { return str.replace( /(^\\s* )|(\\s*$)/g,\"\" );}" +
									"function getSubString( width, str, endStr ) {var newStr = str.substring( 0, str.length - 1 ); var nameStr = newStr + endStr;"+
									"var length = strLength( nameStr );var fontStr;" + 
									"var fontwidth = getFontWidth(\"12\")* length;" + 
									"if ( fontwidth > width ) {fontStr = getSubString( width, newStr, endStr );} else {fontStr = nameStr;}" +
									"return fontStr;} " +
									"function strLength( str ) {var totalLen = 0;var charCode;for( var pos = 0; pos < str.length; pos++ ) {" +
									"charCode =  str.charCodeAt(pos);" + 
									"if ( charCode < 0x007f ) {totalLen++;} else if( (0x0080 <= charCode) && (charCode <= 0x07ff) ){totalLen += 2;}" +
									"else if ((0x0800 <= charCode) && (charCode <= 0xffff)){totalLen += 3;} else{totalLen += 4;}}" +
									"return totalLen;}" +
									"function getFontWidth(fontSize){" +
									"var span = document.getElementById(\"__getwidth\"); " +
									"if (span == null) {" +
									"span = document.createElement(\"span\");  span.id = \"__getwidth\";  document.body.appendChild(span);" + 
									"  span.style.visibility = \"hidden\";  span.style.whiteSpace = \"nowrap\"; }" +
									"span.innerText = \"4\";span.style.fontSize = fontSize + \"px\"; return span.offsetWidth; }";
	/**
	 * Not final: initFormatString swaps it for a call with a fixed pixel width on versions below
	 * Honeycomb, and restoreString puts it back.
	 */
	private static String JS_FUNCTION_ELLIPSIS = "var mWidth = window.innerWidth / 10 * 7; window.fileNameEllipsis(\"mWidth\");";
	private static final String JS_FUNCTION_ELLIPSIS_BAK = "window.fileNameEllipsis(\"%s\");";
	private static final String TXT_FILE_ICON = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_txt.png'";
	private static final String PDF_FILE_ICON = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_pdf.png'";
	private static final String XLS_FILE_ICON = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_xls.png'";
	private static final String DOC_FILE_ICON = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_doc.png'";
	private static final String PPT_FILE_ICON = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_ppt.png'";
	private static final String IMG_FILE_ICON = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_loadingimg.png'";
	private static final String NODE_INPUT = "input";
	private static final String NODE_CHECKBOX = "checkbox";
	private static final String NODE_CHECKED = "checked";
	private static final String NODE_DISABLED = "disabled";
	private static final String STR_FALSE = "false";
	public static final String NODE_EVERNOTE_ENCRYPTION = "evernote_ic_encryption";
	private static final String NODE_CHANGE_IMG_ONERROR = "changeImgOnerror(this.name)";
	private static final String SHOW_ANDROID_TOAST = "showAndroidToast(id)";
	private static final String NOTE_ENCRYPTION_ICON = "file:///android_res/drawable/evernote_ic_encryption.png";
	private static final String ENCRYTION_ICON_WIDTH = "122px";
	private static final String JS_SCRIPT_TYPE_END = "</script>";
	private static final String NAME_KEY = "namekey";
	private static final String SIZE_KEY = "sizekey";
	private static final String NODE_HASH = "hash";
	/**
	 * Not final: the pre-Honeycomb path swaps in JS_META_NODE_BAK.
	 */
	private static String JS_META_NODE = "<meta content=\"width=device-width,user-scalable=yes\" name=\"viewport\"/> ";
	private static final int NUM_SEVENTY_FOUR = 74;
	private static final int NUM_FOURTEEN = 14;
	private static final int NUM_SEVEN = 7;
	private static final int NUM_ONE = 1;
	private static final int NUM_TWO = 2;
	private static final int NUM_ZERO = 0;
	private static final int NUM_ENCRYPTION_IMAGE_MAX_WIDTH = 122;

	private static final int NUM_TWENTY = 20;
	private static final int NUM_TWELVE = 12;
	private static final int NUM_TEN = 10;
	private static final int NUM_SIXTEEN = 16;
	private static final int NUM_FIFTY = 50;
	private static final String PERCENT_SEVENTY = "70%";
	private static final String PERCENT_HUNDRED = "100%";
	/**
	 * These templates are rewritten in place by initFormatString, so after construction they hold
	 * finished CSS, not format patterns, until restoreString runs again.
	 */
	private static String FILE_NODE_STYLE = "max-width: %s;height: %dpx;background:#fafafa; border: %dpx solid #cecece;margin: 0 0 %dpx 0; padding: 0;";
	private static String FILE_ICON_STYLE = "display: block;width: %dpx;height: %dpx;float: left;margin: %dpx %dpx %dpx %dpx;padding: 0;";
	private static String 	FILE_NAME_STYLE = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#6b6b6b; font-family: regular;";
	private static String 	FILE_SIZE_STYLE = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#6b6b6b;font-family: regular;";
	private static String FILE_NAME_STYLE_UNSPORT = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#b2b2b2; font-family: regular;";
	private static String FILE_SIZE_STYLE_UNSPORT = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#b2b2b2;font-family: regular;";
	private static String IMG_ICON_STYLE = "max-width:%dpx;margin: 0 0 %dpx %dpx;";
	private static String HTML_BODY_START = "<body style=\"font-size:11px;font-color:#000000;line-height:17px; max-width:%s;margin: %dpx  %dpx 0  %dpx; word-break:break-all\">";
	/**
	 * Left empty until initFormatString fills it from IMG_ICON_STYLE with a 122 px max width and
	 * zero margins.
	 */
	private static String ENCRYPTION_STYLE = "";
	public static final String JS_WRAP = "<br clear=\"none\"/>";
	
	/**
	 * Used for the screen-size lookups and for formatting a zero file size.
	 */
	private Context mContext = null;

	/**
	 * Because the style strings are static, building a new instance re-derives them from this
	 * context and changes the output of every existing instance.
	 */
	public BrXMLParserTool(Context context) {
		mContext = context;
		initFormatString();
	}

	/**
	 * Each template is filled once per construction. For example, FILE_NODE_STYLE becomes
	 * max-width 100%, height 74px, a 1px border and a 14px bottom margin. FILE_NAME_STYLE gets a
	 * 70% width, 20px height, 28px line-height (7 + 21), 12px top and bottom margins and a 12px
	 * font.
	 */
	private void initFormatString() {
		// Must run first: reformatting strings that are already formatted would either keep the
		// old values or fail on the literal % left by the percentage widths.
		restoreString();
		FILE_NODE_STYLE = String.format(FILE_NODE_STYLE, PERCENT_HUNDRED, NUM_SEVENTY_FOUR, NUM_ONE, NUM_FOURTEEN);
		FILE_NAME_STYLE = String.format(FILE_NAME_STYLE, PERCENT_SEVENTY, NUM_TWENTY, NUM_SEVEN + 21,  NUM_TWELVE, NUM_TWELVE, NUM_TWELVE);
		FILE_SIZE_STYLE = String.format(FILE_SIZE_STYLE, PERCENT_SEVENTY, NUM_TWENTY, NUM_TEN + 1, NUM_TWELVE);
		FILE_NAME_STYLE_UNSPORT = String.format(FILE_NAME_STYLE_UNSPORT, PERCENT_SEVENTY, NUM_TWENTY, NUM_SEVEN + 21,  NUM_TWELVE, NUM_TWELVE, NUM_TWELVE);
		FILE_SIZE_STYLE_UNSPORT = String.format(FILE_SIZE_STYLE_UNSPORT, PERCENT_SEVENTY, NUM_TWENTY, NUM_TEN + 1, NUM_TWELVE);
		ENCRYPTION_STYLE = String.format(IMG_ICON_STYLE, NUM_ENCRYPTION_IMAGE_MAX_WIDTH, NUM_ZERO, NUM_ZERO);
		boolean isTablet = BrStorageServiceGeneric.isLargeScreen(mContext);
		int maxImageWidth = 0;
		int windowWidth = 0;
		// A large screen takes 32 dp off the width for images and uses wider side margins. For
		// example, a width of 800 gives a max image width of 768. The icon margins become 12 16 12
		// 16 and the body margins 28 14 0 14.
		if (isTablet) {
			windowWidth = BrStorageServiceGeneric.screenWidthDp(mContext);
			maxImageWidth = windowWidth - 32;
			FILE_ICON_STYLE = String.format(FILE_ICON_STYLE,  NUM_FIFTY, NUM_FIFTY, NUM_TWELVE, NUM_SIXTEEN,  NUM_TWELVE, NUM_SIXTEEN);
			HTML_BODY_START = String.format(HTML_BODY_START, PERCENT_HUNDRED, NUM_TWENTY + 8, NUM_FOURTEEN, NUM_FOURTEEN);
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				windowWidth = BrStorageServiceGeneric.screenWidthDp(mContext);
				// older web views get a fixed viewport and a fixed width for the file name ellipsis
				JS_META_NODE = JS_META_NODE_BAK;
				// The integer arithmetic divides first: a width of 360 gives 360 / 10 * 7 = 252 as
				// the fixed ellipsis width.
				JS_FUNCTION_ELLIPSIS = String.format(JS_FUNCTION_ELLIPSIS_BAK, windowWidth / NUM_TEN * NUM_SEVEN);
				// Phone path: for example, 360 - 16 = 344 px max image width, with body margins 14
				// 7 0 7 and icon margins 12 10 12 10.
				maxImageWidth = windowWidth - 16;
				FILE_ICON_STYLE = String.format(FILE_ICON_STYLE, NUM_FIFTY, NUM_FIFTY, NUM_TWELVE, NUM_TEN, NUM_TWELVE, NUM_TEN);
				HTML_BODY_START = String.format(HTML_BODY_START, PERCENT_HUNDRED, NUM_FOURTEEN, NUM_SEVEN, NUM_SEVEN);
			} else {
				windowWidth = BrStorageServiceGeneric.screenWidthDp(mContext);
				maxImageWidth = windowWidth - 16;
				FILE_ICON_STYLE = String.format(FILE_ICON_STYLE,  NUM_FIFTY, NUM_FIFTY, NUM_TWELVE, NUM_TEN,  NUM_TWELVE, NUM_TEN);
				HTML_BODY_START = String.format(HTML_BODY_START,PERCENT_HUNDRED, NUM_FOURTEEN, NUM_SEVEN, NUM_SEVEN);
			}
		}
		// Formatted last because it needs maxImageWidth from the branch above. For 344 this gives
		// "max-width:344px;margin: 0 0 2px 2px;".
		IMG_ICON_STYLE = String.format(IMG_ICON_STYLE, maxImageWidth, NUM_TWO, NUM_TWO);
	} 

	/**
	 * path holds the note text itself. The outer wrap happens only when it contains a closing
	 * en-note tag. A null path returns null, and text without startTag comes back with only the
	 * wrap applied.
	 */
	public String parsingEnmlToHtml(String startTag, String endTag, String path, String CacheFilePath, BrParcelable message) throws ParserConfigurationException, SAXException, IOException, TransformerException {
		String source = path;
		if (source != null && (-1 != source.indexOf( EN_NOTE_END ))) {
			// Renames these three property names everywhere in the text, tag contents included. As
			// a result, inline font-size, line-height and color styles (also background-color)
			// from the note no longer take effect.
			source=source.replaceAll("font-size", "fout-size");
			String temp= source.replaceAll("line-height", "line-heigth");
			source=temp.replaceAll("color", "colol");
			// Locates the opening en-note tag up to its first '>' so the whole tag, attributes
			// included, can be swapped for its html form followed by the head script, meta
			// viewport and body start.
			int Begin = source.indexOf( EN_NOTE_START );
			int End = source.indexOf( EN_NODE_END, EN_NOTE_START.length() + Begin );
			String nodes = source.substring(Begin, End + 1);
			String replaceNode = changEnNote( nodes );
			
			// The closing en-note tag becomes the body close, the scripts, the ellipsis call and
			// the closing html tag, so the page ends with JS_INTERACTION_FUNCTIONS' own closing
			// body tag.
			source = source.replace(nodes, replaceNode + JS_HEAD_INTERACTION_FUNCTIONS + JS_SCRIPT_TYPE_END + JS_META_NODE +
																						HTML_BODY_START).replace(EN_NOTE_END, 
																						JS_INTERACTION_FUNCTIONS + JS_FILENAME_ELLIPSIS + JS_FUNCTION_ELLIPSIS + JS_SCRIPT_TYPE_END + NODE_HTML_END);
		}
		if ( source == null ) {
			return null;
		}
		String temp = source;
		int Begin = temp.indexOf( startTag );
		String buffer = "";
		// replace each node starting with startTag by its HTML form
		while( Begin != -1 ) {
			// End is the closing tag, Begin2 the next '<' and End2 the next "/>", all searched
			// past the tag name.
			int End = temp.indexOf(endTag,startTag.length() + Begin );
			int Begin2 = temp.indexOf( NODE_START_SIGN,startTag.length() + Begin);
			int End2 = temp.indexOf( NODE_END,startTag.length() + Begin);
			if ( End2 != -1 ) {
				// A "/>" before any further '<' marks a self-closing element. For example,
				// `<en-media hash="a" type="image/png"/><div>` is cut through the "/>".
				if (End2 < Begin2) {
					End2 = End2 + 2;
					buffer = temp.substring(Begin, End2 );
				} else if (End2 > Begin2 && End >= Begin2) {
					if ( End == -1) {
						break;
					}
					buffer = temp.substring(Begin, End + endTag.length());
				}
			} else {
				buffer = temp.substring(Begin, End + endTag.length());
			}
			String newNodes = parsingEnmlNode(buffer, CacheFilePath, message);
			// String.replace swaps every identical copy of the fragment at once, so duplicate
			// media tags are converted in a single pass.
			temp = temp.replace (buffer, newNodes);
			Begin = temp.indexOf( startTag );
		}
		return temp;
	}

	public String parsingEnmlNode( String nodes, String CacheFilePath, BrParcelable message ) throws ParserConfigurationException, SAXException, IOException, TransformerException {
		ByteArrayInputStream inStream = new ByteArrayInputStream(nodes.getBytes("UTF-8"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		if (root.getNodeType() == Node.ELEMENT_NODE) {
			if ( NODE_EN_MEDIA.equals(root.getNodeName())) {
				int len = root.getAttributes().getLength();
				// The element is replaced when its type attribute is reached, and the MIME value
				// picks image or file handling. An en-media element without a type stays
				// unchanged.
				for (int i = 0;i < len; i ++) {
					String name = root.getAttributes().item(i).getNodeName();
					String value = root.getAttributes().item(i).getNodeValue();
					if (NODE_TYPE.equals(name)) {
						Node newNode = parserEnMediaNode( message, document, root, value, CacheFilePath );
						// The root's parent is the Document itself, so this swaps the document
						// element.
						root.getParentNode().replaceChild(newNode, root);
					}
				}
		    } else if ( NODE_EN_CRYPT.equals( root.getNodeName() ) ) {
		    	Element newElement = parserEncryptionNode( document, root );
		    	root.getParentNode().replaceChild(newElement, root);
		    } else if ( NODE_EN_TODO.equals( root.getNodeName() ) ) {
		    	Element newElement = parserEnTodoNode( document, root );
		    	root.getParentNode().replaceChild(newElement, root);
		    }
		}
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer tf = transformerFactory.newTransformer();
		DOMSource domsource = new DOMSource(document);
		tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		// The fixed file name means each call overwrites the previous fragment in CacheFilePath.
		// The directory must already exist, or FileOutputStream throws.
		String CacheFileName = CacheFilePath + File.separator + "cache.txt";
		FileOutputStream stream = new FileOutputStream(CacheFileName);
		StreamResult result = new StreamResult(stream);
		tf.transform(domsource,result);
		stream.flush();
		stream.close();
		// Reading back with en_note true also rewrites any en-note text to html and joins lines
		// with no separator.
		String buffer = readFile(CacheFileName,true);
		return buffer.replace(REPLACE_STRING, "");
	}  

	/**
	 * BrStorageServiceGeneric.isImageMimeType chooses between an inline picture and a file card.
	 */
	private Node parserEnMediaNode( BrParcelable message,Document document, Element root, String value, String CacheFilePath ) {
		boolean isImageType = BrStorageServiceGeneric.isImageMimeType(value);
		if (isImageType) {
			return parserImageNode( document, root, value, CacheFilePath, message);
		} else {
			return parserFileNode( document, root, value, CacheFilePath, message);
		}
	}
	
	/**
	 * Returns an empty string for a missing file. Line breaks are dropped because lines are
	 * appended back to back.
	 */
	public String readFile(String filePath, boolean en_note) throws IOException {
		String text = "";
		File file = new File(filePath);
		if (!file.exists()) {
			return "";
		}
		FileInputStream inStream = new FileInputStream(file);
        InputStreamReader inReader = new InputStreamReader(inStream,"UTF-8");
        BufferedReader reader = new BufferedReader(inReader);
        StringBuilder sb = new StringBuilder("");
        while ((text = reader.readLine()) != null) {
        	if ( en_note ) {
        		sb.append(changEnNote(text));
        	} else {
        		sb.append(text);
        	}
        }
		reader.close();
		return sb.toString();
	}

	/**
	 * A plain text replacement of every en-note occurrence, so both "<en-note ...>" and
	 * "</en-note>" turn into html tags. Null input yields an empty string.
	 */
	public String changEnNote( String nodes ) {
		if (nodes == null) {
			return "";
		}
		return nodes.replace( "en-note", "html" );
	}

	public Node parserImageNode( Document document, Element root, String value, String CacheFilePath, BrParcelable message ){
		Element newChildNode = document.createElement(NODE_IMAGE);
		newChildNode.setAttribute(NODE_ONCLICK,SHOW_ANDROID_TOAST);
		newChildNode.setAttribute(NODE_TYPE,NODE_IMAGE);
		// Set before copying attributes; since isScriptAttribute filters every on* key, the note
		// cannot replace these handlers.
		newChildNode.setAttribute(NODE_ONERROR,NODE_CHANGE_IMG_ONERROR);
		String style = "";
		for (int j = 0; j < root.getAttributes().getLength(); j++){
			String key = root.getAttributes().item(j).getNodeName();
			String attr = root.getAttributes().item(j).getNodeValue();
			if ( NODE_HASH.equals(key) ){
			    newChildNode.setAttribute(NODE_ID, attr);
			    newChildNode.setAttribute(NODE_SRC,"file://" + CacheFilePath + File.separator + attr + ".png");
			    newChildNode.setAttribute(NODE_NAME, attr);
			    // The note's own width and height are skipped below, so these auto values always
			    // stand.
			    newChildNode.setAttribute(NODE_WIDTH, NODE_AUTO);
			    newChildNode.setAttribute(NODE_HEIGHT, NODE_AUTO);
			} else if ( NODE_TYPE.equals(key) ) {
				newChildNode.setAttribute(key,NODE_IMAGE);
			} else if ( NODE_STYLE.equals(key) ) {
				style = root.getAttributes().item(j).getNodeValue();
			} else if ( NODE_WIDTH.equals(key) ){
				
			} else if ( NODE_HEIGHT.equals(key) ){
				
			} else if ( !isScriptAttribute(key, attr) ) {
			    newChildNode.setAttribute(key,attr);
			}
		}
		// The note's style comes first and IMG_ICON_STYLE last, so the screen-based max-width
		// follows any width the note set.
		newChildNode.setAttribute(NODE_STYLE,style + IMG_ICON_STYLE);
		return newChildNode;
	}
 
	/**
	 * Builds a file card: a div holding an icon img and two paragraphs for the name and size. The
	 * name and size are looked up in message by the element's hash attribute.
	 */
	private Element parserFileNode( Document document, Element root, String value, String CacheFilePath, BrParcelable message ){
		Element divElement = document.createElement(NODE_DIV);
		divElement.setTextContent("");
		divElement.setAttribute(NODE_STYLE, FILE_NODE_STYLE);
		// Stores the media MIME type on the div as a value attribute.
		divElement.setAttribute(NODE_VALUE, value);
		String iconNodeValue = "";
		String hashValue = "";
		// The hash is fetched in a first pass because the name and size lookups need it before the
		// attributes are copied in any order.
		for (int j = 0; j < root.getAttributes().getLength(); j++){
			String key = root.getAttributes().item(j).getNodeName();
			if (NODE_HASH.equals(key) ) {
				hashValue = root.getAttributes().item(j).getNodeValue();
				break;
			}
		}
		String nodeName = getFileName(message, hashValue);
		String nodeValue = getFileSize(message, hashValue);
		Element newChildNode = document.createElement(NODE_IMAGE);
			for (int j = 0; j < root.getAttributes().getLength(); j++){
				String key = root.getAttributes().item(j).getNodeName();
				String attr = root.getAttributes().item(j).getNodeValue();
				if (NODE_HASH.equals(key) ) {
				    String ext = MimeMap.getExtension(nodeName.toString());
				    String mime = null;
				    if (ext != null) {
				        mime = MimeMap.EXTENSION_TO_MIME.get(ext);
				    }
				    String fileName = "";
				    if("image/jpeg".equals(mime) || "image/bmp".equals(mime) || "image/gif".equals(mime)
				    		|| "image/png".equals(mime) || "image/tiff".equals(mime)) {
				    	fileName = "file:///" + CacheFilePath + File.separator + attr + ".png";
				    } else {
				    	// Non-image files use the hash directly followed by the size text in the
				    	// icon file name. For a hash of "ab12" and a size of "3 KB", the name ends
				    	// with "ab123 KB.png".
				    	fileName = "file:///" + CacheFilePath + File.separator + attr + nodeValue + ".png";
				    }
					// The img gets the hash plus "img" as its id, so the div alone carries the
					// bare hash as its id for the click handler.
					newChildNode.setAttribute(NODE_ID, attr + "img");
					newChildNode.setAttribute(NODE_SRC,fileName);
					newChildNode.setAttribute(NODE_NAME, attr);
					divElement.setAttribute(NODE_ID, attr);
				} else if (NODE_TYPE.equals(key) ) {
					String ext = MimeMap.getExtension(nodeName);
					String mime = null;
					if (ext != null) {
					    mime = MimeMap.EXTENSION_TO_MIME.get(ext);
					}
					// The MIME type is derived from the file name's extension, not from the type
					// attribute's value. An unknown extension gives a null MIME and the
					// unsupported icon.
					iconNodeValue = getFileIconPath(mime);
					// Only supported types get a click handler on the card; unsupported ones also
					// get the grey text styles below.
					if ( !NOT_SUPPORT_FILE_ICON.equals( iconNodeValue ) ) {
						divElement.setAttribute( NODE_ONCLICK, SHOW_ANDROID_TOAST );
					}
					newChildNode.setAttribute( NODE_TYPE, NODE_IMAGE );
					
				} else if (NODE_STYLE.equals(key) ) {
					
				} else if ( !isScriptAttribute(key, attr) ) {
					newChildNode.setAttribute(key,attr);
				}
				// Runs on every attribute pass. onerror ends up holding whatever iconNodeValue is
				// after the last attribute, which is the type-based fallback once type has been
				// seen anywhere.
				newChildNode.setAttribute( NODE_STYLE, FILE_ICON_STYLE );
				String onError =  iconNodeValue;
				newChildNode.setAttribute(NODE_ONERROR,onError);
		    }
		// Built after the loop so the paragraph styles see the final iconNodeValue.
		Element fileNameElement = getFileElement(document, nodeName, iconNodeValue);
		
		Element sizeElement = getSizeElement(document, nodeValue, iconNodeValue);
		divElement.appendChild(newChildNode);
		divElement.appendChild(fileNameElement);
		divElement.appendChild(sizeElement);
		return divElement;
	}
	
	/**
	 * Looks up the hash plus "namekey" in the message map; a missing entry gives an empty name.
	 */
	private String getFileName(BrParcelable message, String key) {
		String name = message.mMap.get(key + NAME_KEY);
		return name == null?"":name;
	}
	
	/**
	 * A missing size falls back to the platform's formatted text for zero bytes.
	 */
	private String getFileSize(BrParcelable message, String key) {
		String size = message.mMap.get(key + SIZE_KEY);
		return size == null?Formatter.formatFileSize(mContext, 0):size;
	}
	
	/**
	 * Puts the full name in title because fileNameEllipsis reads the title and may shorten only
	 * the visible text.
	 */
	private Element getFileElement(Document document, String nodeName, String iconNodeValue) {
		Element name = document.createElement(NODE_P);
		if (NOT_SUPPORT_FILE_ICON.equals(iconNodeValue)) {
			name.setAttribute(NODE_STYLE, FILE_NAME_STYLE_UNSPORT);
		} else {
			name.setAttribute(NODE_STYLE, FILE_NAME_STYLE);
		}
		name.setAttribute(NODE_NAME, FILE_NAME_KEY);
		name.setAttribute(NODE_TITLE, nodeName);
		name.setTextContent(nodeName);
		return name;
	}
	
	private Element getSizeElement(Document document, String nodeValue, String iconNodeValue) {
		Element size = document.createElement(NODE_P);
		if (NOT_SUPPORT_FILE_ICON.equals(iconNodeValue)) {
			size.setAttribute(NODE_STYLE, FILE_SIZE_STYLE_UNSPORT);
		} else {
			size.setAttribute(NODE_STYLE, FILE_SIZE_STYLE);
		}
		size.setTextContent(nodeValue);
		return size;
	}

	/**
	 * The fixed icon, size and click handler are set first, so copied attributes with the same
	 * names (for example width or id) replace them. The exception is style, which is rewritten
	 * last with ENCRYPTION_STYLE appended.
	 */
	public Element parserEncryptionNode( Document document, Element root ) {
		//parse encryption icon
		Element newChildNode = document.createElement(NODE_IMAGE);
		newChildNode.setAttribute(NODE_ID,NODE_EVERNOTE_ENCRYPTION);
		newChildNode.setAttribute(NODE_TYPE,NODE_IMAGE);
		newChildNode.setAttribute(NODE_SRC,NOTE_ENCRYPTION_ICON);
		newChildNode.setAttribute(NODE_ONCLICK,SHOW_ANDROID_TOAST);
		newChildNode.setAttribute(NODE_WIDTH,ENCRYTION_ICON_WIDTH);
		newChildNode.setAttribute(NODE_HEIGHT,NODE_AUTO);
		String style = "";
		for (int j = 0; j < root.getAttributes().getLength(); j++){
			String key = root.getAttributes().item(j).getNodeName();
			String attr = root.getAttributes().item(j).getNodeValue();
			// Skips any key that is a suffix of "title", which includes "title" itself.
			if ( NODE_TITLE.endsWith(key) ) {
				continue;
			}
			if ( isScriptAttribute(key, attr) ) {
				continue;
			}
			if ( NODE_STYLE.equals(key) ) {
				style = root.getAttributes().item(j).getNodeValue();
			}
			newChildNode.setAttribute(key,attr);
		}
		newChildNode.setAttribute(NODE_STYLE,style + ENCRYPTION_STYLE);
		return newChildNode;
	} 
	
	private Element parserEnTodoNode( Document document, Element root ) {
		Element newChildNode = document.createElement(NODE_INPUT);
		newChildNode.setAttribute(NODE_TYPE, NODE_CHECKBOX);
		// Adds a disabled attribute with the value "false".
		newChildNode.setAttribute(NODE_DISABLED, STR_FALSE);
		for (int j = 0; j < root.getAttributes().getLength(); j++){
			String key = root.getAttributes().item(j).getNodeName();
			String attr = root.getAttributes().item(j).getNodeValue();
			if ( NODE_CHECKED.equals(key) ) {
				if ( "true".equals(attr) ) {
					newChildNode.setAttribute(NODE_CHECKED, NODE_CHECKED);
				}
			}
		}
		return newChildNode;
	}
	
	/**
	 * Returns an onerror script that switches the img to a type-specific icon and clears onerror
	 * so it fires once. A null or unlisted MIME type gets NOT_SUPPORT_FILE_ICON, which callers
	 * compare against to pick unsupported styling.
	 */
	private String getFileIconPath(String format) {
		String path;
		if ("application/vnd.ms-excel".equals(format)
				|| "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(format)) {
			path = XLS_FILE_ICON;
		} else if ("application/msword".equals(format)
				|| "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(format)) {
			path = DOC_FILE_ICON;
		} else if ("application/vnd.ms-powerpoint".equals(format)
				|| "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(format)) {
			path = PPT_FILE_ICON;
		} else if ("application/pdf".equals(format) ) {
			path = PDF_FILE_ICON;
		} else if ("text/plain".equals(format) ) {
			path = TXT_FILE_ICON;
		} else if("image/jpeg".equals(format) || "image/bmp".equals(format) || "image/gif".equals(format)
		    		|| "image/png".equals(format) || "image/tiff".equals(format)) {
   	    	path = IMG_FILE_ICON;
  	    } else {
			path = NOT_SUPPORT_FILE_ICON;
		}
		return path;
	}
	
	/**
	 * True for any key starting with "on" in any case, such as "onClick", or a value starting with
	 * "javascript:" after trimming and lowercasing, such as "  JavaScript:x". A null key or value
	 * only skips that half of the test.
	 */
	private static boolean isScriptAttribute(String key, String attr) {
		if (key != null && key.toLowerCase(Locale.US).startsWith("on")) {
			return true;
		}
		return attr != null && attr.trim().toLowerCase(Locale.US).startsWith("javascript:");
	}
	
	/**
	 * Puts every mutable template back to its raw format pattern, and the pre-Honeycomb overrides
	 * back to their defaults, so initFormatString can format them again for the current screen.
	 */
	private void restoreString() {
		FILE_NODE_STYLE = "max-width: %s;height: %dpx;background:#fafafa; border: %dpx solid #cecece;margin: 0 0 %dpx 0; padding: 0;";
		FILE_ICON_STYLE = "display: block;width: %dpx;height: %dpx;float: left;margin: %dpx %dpx %dpx %dpx;padding: 0;";
		FILE_NAME_STYLE = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#6b6b6b; font-family: regular;";
		FILE_SIZE_STYLE = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#6b6b6b;font-family: regular;";
		FILE_NAME_STYLE_UNSPORT = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#b2b2b2; font-family: regular;";
		FILE_SIZE_STYLE_UNSPORT = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#b2b2b2;font-family: regular;";
		IMG_ICON_STYLE = "max-width:%dpx;margin: 0 0 %dpx %dpx;";
		HTML_BODY_START = "<body style=\"font-size:11px;font-color:#000000;line-height:17px; max-width:%s;margin: %dpx  %dpx 0  %dpx; word-break:break-all\">";
		JS_META_NODE = "<meta content=\"width=device-width,user-scalable=yes\" name=\"viewport\"/> ";
		JS_FUNCTION_ELLIPSIS = "var mWidth = window.innerWidth / 10 * 7; window.fileNameEllipsis(\"mWidth\");";
		ENCRYPTION_STYLE = "";
	}
	
}
