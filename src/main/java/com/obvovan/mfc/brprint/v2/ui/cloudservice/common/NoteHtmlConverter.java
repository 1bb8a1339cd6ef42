/*
 * Turns note markup into an HTML page whose scripts call a host object exposed as Android.
 * convertHtml is the entry point. It rewrites the opening and closing en-note tags into html and
 * body tags, adding inline styles, a viewport meta tag and a script block. It then cuts out each
 * media tag found between the caller's marker strings and hands it to processMediaXml.
 * processMediaXml parses that fragment as XML and swaps its root for an image, an attachment box,
 * a lock image or a checkbox, writing the result through cache.txt and reading it back. The style
 * strings are static templates that each construction formats, so all instances see the most
 * recent formatting.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import com.obvovan.mfc.brprint.TemplateFormatter;

public class NoteHtmlConverter {

    /**
     * Raw templates: initStyles replaces each one with its formatted result, and resetStyles puts
     * the raw text back before the next formatting.
     */
    private static String imageBoxStyle = "max-width: %s;height: %dpx;background:#fafafa; border: %dpx solid #cecece;margin: 0 0 %dpx 0; padding: 0;";
    private static String imageStyle = "display: block;width: %dpx;height: %dpx;float: left;margin: %dpx %dpx %dpx %dpx;padding: 0;";
    private static String fileNameStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#6b6b6b; font-family: regular;";
    private static String fileSizeStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#6b6b6b;font-family: regular;";
    private static String grayFileNameStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#b2b2b2; font-family: regular;";
    private static String graySizeStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#b2b2b2;font-family: regular;";
    private static String mediaImageStyle = "max-width:%dpx;margin: 0 0 %dpx %dpx;";
    private static String bodyStyle = "<body style=\"font-size:11px;font-color:#000000;line-height:17px; max-width:%s;margin: %dpx  %dpx 0  %dpx; word-break:break-all\">";

    private static String viewportMeta = "<meta content=\"width=device-width,user-scalable=yes\" name=\"viewport\"/> ";
    /**
     * Appended after the function definitions in the closing script, so fileNameEllipsis is
     * already defined when this runs.
     */
    private static String ellipsisScript = "var mWidth = window.innerWidth / 10 * 7; window.fileNameEllipsis(\"mWidth\");";
    /**
     * Stays empty until initStyles builds it from the raw media image template.
     */
    private static String encryptionImageStyle = "";

    private android.content.Context context;

    /**
     * Because the styles are static, building a converter reformats them from this context's
     * screen size for every instance.
     */
    public NoteHtmlConverter(android.content.Context context) {
        this.context = context;
        initStyles();
    }

    /**
     * The name paragraph is tagged with name "fileNameKey" so the page's fileNameEllipsis can find
     * it. Its title keeps the full name because that script rewrites the visible text.
     */
    private org.w3c.dom.Element createFileNameElement(org.w3c.dom.Document document, String fileName, String fileIcon) {
        org.w3c.dom.Element fileNameTag = document.createElement("P");
        // Must match, character for character, the fallback string that getFileIconUrl returns for
        // unlisted types, or the gray style is never chosen.
        String grayIcon = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_grayout.png'";
        if (grayIcon.equals(fileIcon)) {
            fileNameTag.setAttribute("style", grayFileNameStyle);
        } else {
            fileNameTag.setAttribute("style", fileNameStyle);
        }

        fileNameTag.setAttribute("name", "fileNameKey");
        fileNameTag.setAttribute("title", fileName);
        fileNameTag.setTextContent(fileName);
        return fileNameTag;
    }

    /**
     * Returns an onerror script, not a plain URL, that swaps an image to a bundled drawable. A
     * null or unlisted type gets the gray fallback, for example "application/pdf" selects the pdf
     * drawable and "video/mp4" the grayout one.
     */
    private String getFileIconUrl(String mimeType) {
        String fileResourcePrefix = "this.onerror=null;this.src='file:///android_res/drawable/";
        String fileResourceSuffix = ".png'";

        String fileIcon;
        if ("application/vnd.ms-excel".equals(mimeType) ||
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
            fileIcon = fileResourcePrefix + "evernote_ic_xls" + fileResourceSuffix;
        } else if ("application/msword".equals(mimeType) ||
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)) {
            fileIcon = fileResourcePrefix + "evernote_ic_doc" + fileResourceSuffix;
        } else if ("application/vnd.ms-powerpoint".equals(mimeType) ||
                "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)) {
            fileIcon = fileResourcePrefix + "evernote_ic_ppt" + fileResourceSuffix;
        } else if ("application/pdf".equals(mimeType)) {
            fileIcon = fileResourcePrefix + "evernote_ic_pdf" + fileResourceSuffix;
        } else if ("text/plain".equals(mimeType)) {
            fileIcon = fileResourcePrefix + "evernote_ic_txt" + fileResourceSuffix;
        } else if ("image/jpeg".equals(mimeType) || "image/bmp".equals(mimeType) || "image/gif".equals(mimeType)
                || "image/png".equals(mimeType) || "image/tiff".equals(mimeType)) {
            fileIcon = fileResourcePrefix + "evernote_ic_loadingimg" + fileResourceSuffix;
        } else {
            fileIcon = fileResourcePrefix + "evernote_ic_grayout" + fileResourceSuffix;
        }

        return fileIcon;
    }

    /**
     * Looks up the key hash + "namekey", for example "ab12namekey". A missing entry becomes "" so
     * that the extension lookups later in this class get a non-null name.
     */
    private String getFileName(BrParcelable brParcelable, String hash) {
        String name = brParcelable.mMap.get(hash + "namekey");
        if (name == null) {
            name = "";
        }
        return name;
    }

    /**
     * A missing entry falls back to Android's formatted text for a zero byte size. The size string
     * also becomes part of the thumbnail file name for non-image attachments.
     */
    private String getFileSize(BrParcelable brParcelable, String hash) {
        String fileSize = "";

        fileSize = brParcelable.mMap.get(hash + "sizekey");
        if (fileSize == null) {
            fileSize = Formatter.formatFileSize(context, 0);
        }
        return fileSize;
    }

    /**
     * Uses the same fallback check as the name paragraph, so an unsupported file shows both its
     * name and its size in gray.
     */
    private org.w3c.dom.Element createFileSizeElement(org.w3c.dom.Document document, String fileSize, String fileIcon) {
        org.w3c.dom.Element fileSizeTag = document.createElement("P");
        String grayIcon = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_grayout.png'";
        if (grayIcon.equals(fileIcon)) {
            fileSizeTag.setAttribute("style", graySizeStyle);
        } else {
            fileSizeTag.setAttribute("style", fileSizeStyle);
        }

        fileSizeTag.setTextContent(fileSize);
        return fileSizeTag;
    }

    /**
     * resetStyles must run first; otherwise a second construction would hand already formatted
     * strings, with no %d markers left, to TemplateFormatter.
     */
    private void initStyles() {

        int width;
        resetStyles();
        int maxWidthPercent = 70;
        int imageWidth = 50;
        int imageHeight = 50;

        int fileNameWidth = 20;
        int fileNameHeight = 28;
        int fileNameFontSize = 12;
        int fileNameMargin1 = 12;
        int fileNameMargin2 = 12;

        int fileSizeWidth = 20;
        int fileSizeHeight = 11;

        int attachmentImageHeight = 74;
        int attachmentImageBorder = 1;
        int attachmentImageOffset = 14;

        int imageMarginTop = 12;
        int imageMarginRight = 10;
        int imageMarginBottom = 12;
        int imageMarginLeft = 10;
        int largeImageMarginRight = 16;
        int largeImageMarginLeft = 16;

        int mediaImageMarginTop = 2;
        int mediaImageMarginRight = 2;

        int mediaImageWidth = 122;
        int bodyMarginTop = 14;
        int bodyMarginRight = 7;
        int bodyMarginLeft = 7;
        int largeBodyMarginTop = 28;
        int largeBodyMarginSide = 14;

        // With these values the box style becomes max-width 100%, height 74px, a 1px border and a
        // 14px bottom margin.
        imageBoxStyle = TemplateFormatter.format(imageBoxStyle, "100%", attachmentImageHeight, attachmentImageBorder, attachmentImageOffset);

        // The arguments follow the order of the template's markers, giving width 70%, height 20px,
        // line-height 28px, 12px top and bottom margins and font-size 12px.
        fileNameStyle = TemplateFormatter.format(fileNameStyle, maxWidthPercent + "%", fileNameWidth, fileNameHeight, fileNameMargin1, fileNameMargin2, fileNameFontSize);
        // The size line gets width 70%, height 20px, line-height 11px and font-size 12px. The gray
        // variants below use the same numbers.
        fileSizeStyle = TemplateFormatter.format(fileSizeStyle, maxWidthPercent + "%", fileSizeWidth, fileSizeHeight, fileNameFontSize);
        grayFileNameStyle = TemplateFormatter.format(grayFileNameStyle, maxWidthPercent + "%", fileNameWidth, fileNameHeight, fileNameMargin1, fileNameMargin2, fileNameFontSize);
        graySizeStyle = TemplateFormatter.format(graySizeStyle, maxWidthPercent + "%", fileSizeWidth, fileSizeHeight, fileNameFontSize);

        // the encryption image style is built from the unformatted media image template
        encryptionImageStyle = TemplateFormatter.format(mediaImageStyle, mediaImageWidth, 0, 0);
        // Large screens keep a 32dp inset and wider body margins; other screens keep a 16dp inset.
        if (BrStorageServiceGeneric.isLargeScreen(context)) {
            // For example, a 600dp-wide large screen gives a width of 568.
            width = BrStorageServiceGeneric.screenWidthDp(context) - 32;
            // Thumbnails are 50x50px with margins of 12 16 12 16 on large screens; the other
            // branch uses 12 10 12 10.
            imageStyle = TemplateFormatter.format(imageStyle, imageWidth, imageHeight, imageMarginTop, largeImageMarginRight, imageMarginBottom, largeImageMarginLeft);
            // The large body gets a 28px top margin and 14px side margins; otherwise the margins
            // are 14px on top and 7px on each side.
            bodyStyle = TemplateFormatter.format(bodyStyle, "100%", largeBodyMarginTop, largeBodyMarginSide, largeBodyMarginSide);
        } else {
            width = BrStorageServiceGeneric.screenWidthDp(context) - 16;
            imageStyle = TemplateFormatter.format(imageStyle, imageWidth, imageHeight, imageMarginTop, imageMarginRight, imageMarginBottom, imageMarginLeft);
            bodyStyle = TemplateFormatter.format(bodyStyle, "100%", bodyMarginTop, bodyMarginRight, bodyMarginLeft);
        }

        // This must come after encryptionImageStyle is built, because that needs the raw template.
        // For example, a 360dp phone gives "max-width:344px;margin: 0 0 2px 2px;".
        mediaImageStyle = TemplateFormatter.format(mediaImageStyle, width, mediaImageMarginTop, mediaImageMarginRight);
    }

    /**
     * toPath is the cache directory that holds the <hash>.png files. Image types become a bare
     * img, and everything else becomes an attachment box.
     */
    private org.w3c.dom.Node convertMediaNode(BrParcelable brParcelable, org.w3c.dom.Document document, org.w3c.dom.Element mediaElement,
                                              String mimeType, String toPath) {
        org.w3c.dom.Node imgNode;
        if (BrStorageServiceGeneric.isImageMimeType(mimeType)) {
            imgNode = createImageNode(document, mediaElement, mimeType, toPath, brParcelable);
        } else {
            imgNode = createAttachmentElement(document, mediaElement, mimeType, toPath, brParcelable);
        }
        return imgNode;
    }

    /**
     * Only checked="true" on the source element turns into a checked box; every other source
     * attribute is dropped.
     */
    private org.w3c.dom.Element createCheckbox(org.w3c.dom.Document document, org.w3c.dom.Element checkboxElement) {
        org.w3c.dom.Element checkboxNode = document.createElement("input");
        checkboxNode.setAttribute("type", "checkbox");
        checkboxNode.setAttribute("disabled", "false");
        for (int a = 0; a < checkboxElement.getAttributes().getLength(); a++) {
            String attribName = checkboxElement.getAttributes().item(a).getNodeName();
            String attribVal = checkboxElement.getAttributes().item(a).getNodeValue();
            if ("checked".equals(attribName) && "true".equals(attribVal)) {
                checkboxNode.setAttribute("checked", "checked");
            }
        }
        return checkboxNode;
    }

    /**
     * The box holds a thumbnail img, a name paragraph and a size paragraph. Its value attribute
     * carries the mime type passed in, while the icon is chosen from the file name's extension.
     */
    private org.w3c.dom.Element createAttachmentElement(org.w3c.dom.Document document, org.w3c.dom.Element mediaElement,
                                                        String mineType, String toPath, BrParcelable brParcelable) {
        org.w3c.dom.Element fileBox = document.createElement("div");
        fileBox.setTextContent("");
        fileBox.setAttribute("style", imageBoxStyle);
        fileBox.setAttribute("value", mineType);
        String attribVal;
        String attribName;
        String imgSrc;
        String imgPath;
        String hash = "";
        // This first pass only finds the hash. The second pass needs the name and size, both keyed
        // by the hash, whatever position the hash attribute has.
        for (int a = 0; a < mediaElement.getAttributes().getLength(); a++) {
            attribName = mediaElement.getAttributes().item(a).getNodeName();
            attribVal = mediaElement.getAttributes().item(a).getNodeValue();
            if ("hash".equals(attribName)) {
                hash = attribVal;
                break;
            }
        }

        String fileIcon = "";
        String fileName = getFileName(brParcelable, hash);
        String fileSize = getFileSize(brParcelable, hash);
        org.w3c.dom.Element enImg = document.createElement("img");
        // The second pass copies the remaining source attributes onto the img but skips style and
        // any on* handler.
        for (int a = 0; a < mediaElement.getAttributes().getLength(); a++) {
            attribName = mediaElement.getAttributes().item(a).getNodeName();
            attribVal = mediaElement.getAttributes().item(a).getNodeValue();
            if ("hash".equals(attribName)) {
                String fileExtension_tmp = MimeMap.getExtension(fileName.toString());
                String mineType_tmp = null;
                if (fileExtension_tmp != null) {
                    mineType_tmp = MimeMap.EXTENSION_TO_MIME.get(fileExtension_tmp);
                }
                // If the name's extension maps to an image type, the thumbnail file is <hash>.png;
                // otherwise it is <hash><size>.png, for example "ab12" with size "12 KB" gives
                // "ab1212 KB.png".
                if ("image/jpeg".equals(mineType_tmp) || "image/bmp".equals(mineType_tmp) || "image/gif".equals(mineType_tmp)
                        || "image/png".equals(mineType_tmp) || "image/tiff".equals(mineType_tmp)) {
                    imgSrc = "file:///" + toPath + File.separator + attribVal + ".png";
                } else {
                    imgSrc = "file:///" + toPath + File.separator + attribVal + fileSize + ".png";
                }
                imgPath = attribVal;
                // The box takes the bare hash as its id, so its onclick showAndroidToast(id)
                // passes the hash to Android.downloadResource. The img id gets an "img" suffix so
                // the two ids stay distinct.
                enImg.setAttribute("id", imgPath + "img");
                enImg.setAttribute("src", imgSrc);
                enImg.setAttribute("name", attribVal);
                fileBox.setAttribute("id", attribVal);
            } else if ("type".equals(attribName)) {
                String fileExtension = MimeMap.getExtension(fileName);
                String mineType_ = null;
                if (fileExtension != null) {
                    mineType_ = MimeMap.EXTENSION_TO_MIME.get(fileExtension);
                }
                fileIcon = getFileIconUrl(mineType_);
                String grayIcon = "this.onerror=null;this.src='file:///android_res/drawable/evernote_ic_grayout.png'";
                // Types that fall back to the gray icon get no onclick, so they cannot be tapped
                // to download.
                if (!grayIcon.equals(fileIcon)) {
                    fileBox.setAttribute("onclick", "showAndroidToast(id)");
                }
                enImg.setAttribute("type", "img");
            } else if ("style".equals(attribName)) {
                //nothing
            } else if (isEventHandlerAttribute(attribName)) {
                //nothing
            } else {
                enImg.setAttribute(attribName, attribVal);
            }

            // Both attributes are reassigned on every pass. convertMediaNode is only reached for
            // an element with a type attribute, and the last pass comes at or after it, so the
            // final onerror holds the icon chosen there.
            enImg.setAttribute("style", imageStyle);
            enImg.setAttribute("onerror", fileIcon);
        }

        fileBox.appendChild(enImg);

        // The icon is passed on so that unsupported files also get the gray text styles.
        org.w3c.dom.Element fileNameTag = createFileNameElement(document, fileName, fileIcon);
        org.w3c.dom.Element fileSizeTag = createFileSizeElement(document, fileSize, fileIcon);
        fileBox.appendChild(fileNameTag);
        fileBox.appendChild(fileSizeTag);

        return fileBox;
    }

    private void resetStyles() {
        imageBoxStyle = "max-width: %s;height: %dpx;background:#fafafa; border: %dpx solid #cecece;margin: 0 0 %dpx 0; padding: 0;";
        imageStyle = "display: block;width: %dpx;height: %dpx;float: left;margin: %dpx %dpx %dpx %dpx;padding: 0;";
        fileNameStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#6b6b6b; font-family: regular;";
        fileSizeStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#6b6b6b;font-family: regular;";
        grayFileNameStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: %dpx 0 %dpx 0;font-size: %dpx;color:#b2b2b2; font-family: regular;";
        graySizeStyle = "display: block;width: %s;float: left;height: %dpx;line-height: %dpx;margin: 0 0 0 0;font-size: %dpx;color:#b2b2b2;font-family: regular;";
        mediaImageStyle = "max-width:%dpx;margin: 0 0 %dpx %dpx;";
        bodyStyle = "<body style=\"font-size:11px;font-color:#000000;line-height:17px; max-width:%s;margin: %dpx  %dpx 0  %dpx; word-break:break-all\">";

        viewportMeta = "<meta content=\"width=device-width,user-scalable=yes\" name=\"viewport\"/> ";
        ellipsisScript = "var mWidth = window.innerWidth / 10 * 7; window.fileNameEllipsis(\"mWidth\");";
        encryptionImageStyle = "";
    }

    /**
     * Replaces every occurrence, including closing tags and any text containing the word. For
     * example "<en-note style='a'>" becomes "<html style='a'>", and a null input gives "".
     */
    public String replaceEnNoteTag(String textContent) {
        if (textContent == null) {
            return "";
        }
        String enNoteTagStart = "en-note";
        String enNoteTagStartReplaceWords = "html";

        return textContent.replace(enNoteTagStart, enNoteTagStartReplaceWords);
    }

    /**
     * Always shows the bundled encryption drawable at 122px wide. Clicking calls showAndroidToast
     * with its fixed id. Handler attributes from the source are never copied.
     */
    public org.w3c.dom.Element createEncryptionImage(org.w3c.dom.Document document, org.w3c.dom.Element filecryptElement) {
        org.w3c.dom.Element imgNode = document.createElement("img");
        imgNode.setAttribute("id", "evernote_ic_encryption");
        imgNode.setAttribute("type", "img");
        imgNode.setAttribute("src", "file:///android_res/drawable/evernote_ic_encryption.png");
        imgNode.setAttribute("onclick", "showAndroidToast(id)");
        imgNode.setAttribute("width", "122px");
        imgNode.setAttribute("height", "auto");
        String style = "";
        for (int a = 0; a < filecryptElement.getAttributes().getLength(); a++) {
            String attribName = filecryptElement.getAttributes().item(a).getNodeName();
            String attribVal = filecryptElement.getAttributes().item(a).getNodeValue();
            if ("title".endsWith(attribName)) {
            } else if (isEventHandlerAttribute(attribName)) {
            } else if ("style".equals(attribName)) {
                style = filecryptElement.getAttributes().item(a).getNodeValue();
                imgNode.setAttribute(attribName, attribVal);
            } else {
                imgNode.setAttribute(attribName, attribVal);
            }
        }

        // The computed style is appended after the note's own style, so its max-width and margins
        // win on conflict. With an empty source style the result is "max-width:122px;margin: 0 0
        // 0px 0px;".
        imgNode.setAttribute("style", style + encryptionImageStyle);

        return imgNode;
    }

    /**
     * The hash supplies the id, the name and the source file <cacheDir>/<hash>.png. The onerror
     * calls changeImgOnerror with the name, so every image sharing the hash switches to the damage
     * or loading drawable, depending on the page's onerrorFlag.
     */
    public org.w3c.dom.Node createImageNode(org.w3c.dom.Document document, org.w3c.dom.Element mediaElement, String mineType, String cacheDir, BrParcelable brParcelable) {
        org.w3c.dom.Element imgNode = document.createElement("img");
        imgNode.setAttribute("onclick", "showAndroidToast(id)");
        imgNode.setAttribute("type", "img");
        imgNode.setAttribute("onerror", "changeImgOnerror(this.name)");
        String style = "";

        for (int a = 0; a < mediaElement.getAttributes().getLength(); a++) {
            String attribName = mediaElement.getAttributes().item(a).getNodeName();
            String attribVal = mediaElement.getAttributes().item(a).getNodeValue();

            if ("hash".equals(attribName)) {
                imgNode.setAttribute("id", attribVal);
                imgNode.setAttribute("src", "file://" + cacheDir + File.separator + attribVal + ".png");
                imgNode.setAttribute("name", attribVal);
                imgNode.setAttribute("width", "auto");
                imgNode.setAttribute("height", "auto");
            } else if ("type".equals(attribName)) {
                imgNode.setAttribute(attribName, "img");
            } else if ("style".equals(attribName)) {
                style = mediaElement.getAttributes().item(a).getNodeValue();
            } else if ("width".equals(attribName) || "height".equals(attribName)) {
            } else if (isEventHandlerAttribute(attribName)) {
            } else {
                imgNode.setAttribute(attribName, attribVal);
            }
        }
        // mediaImageStyle comes last, so its max-width overrides any the note set.
        imgNode.setAttribute("style", style + mediaImageStyle);
        return imgNode;
    }

    /**
     * Matching is case-insensitive after trimming, for example " OnLoad" gives true and "name"
     * gives false. Any name starting with "on" counts.
     */
    private static boolean isEventHandlerAttribute(String attribName) {
        return attribName != null && attribName.trim().toLowerCase(Locale.ROOT).startsWith("on");
    }

    /**
     * The fragment must be well-formed XML with a single root, or parsing throws SAXException.
     * Only that root is converted; nested elements pass through unchanged.
     */
    public String processMediaXml(String contentXmlString, String cacheDir, BrParcelable brParcelable) throws IOException,
            ParserConfigurationException, TransformerException, SAXException {
        org.w3c.dom.Document document = null;
        org.w3c.dom.Element element;

        // Encoding explicitly as UTF-8 gives the parser bytes whose encoding does not depend on
        // the platform default.
        ByteArrayInputStream bais = new ByteArrayInputStream(contentXmlString.getBytes("UTF-8"));

        //parse the tag fragment
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        document = documentBuilder.parse(bais);
        element = document.getDocumentElement();

        org.w3c.dom.Node newchild;
        String attribName;
        String attribVal;

        if (element.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
            // An en-media element without a type attribute is left as it is. Otherwise it is
            // replaced with the node that convertMediaNode builds from that type.
            if ("en-media".equals(element.getNodeName())) {
                for (int a = 0; a < element.getAttributes().getLength(); a++) {
                    attribName = element.getAttributes().item(a).getNodeName();
                    attribVal = element.getAttributes().item(a).getNodeValue();

                    if ("type".equals(attribName)) {
                        newchild = convertMediaNode(brParcelable, document, element, attribVal, cacheDir);
                        element.getParentNode().replaceChild(newchild, element);
                    }
                }
            } else if ("en-crypt".equals(element.getNodeName())) {
                newchild = createEncryptionImage(document, element);
                element.getParentNode().replaceChild(newchild, element);
            } else if ("en-todo".equals(element.getNodeName())) {
                newchild = createCheckbox(document, element);
                element.getParentNode().replaceChild(newchild, element);
            }
        }

        javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance()
                .newTransformer();

        javax.xml.transform.Source xmlSource = new javax.xml.transform.dom.DOMSource(document);
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "utf-8");
        // Every call writes the same cache.txt under cacheDir, overwriting the previous fragment
        // before reading it back.
        String cacheFilePath = cacheDir + File.separator + "cache.txt";
        OutputStream os = new FileOutputStream(cacheFilePath);
        javax.xml.transform.Result result = new javax.xml.transform.stream.StreamResult(os);
        transformer.transform(xmlSource, result);
        os.flush();
        os.close();
        // Reading back with replaceEnHtml set also turns any "en-note" text in the fragment into
        // "html", and lines are joined without separators.
        String convertedText = readCacheFile(cacheFilePath, true);
        convertedText = convertedText.replace("<?xml version=\"1.0\"encoding=\"utf-8\"?>", "");
        return convertedText;
    }

    /**
     * Body rewriting runs only when the text contains "</en-note>". Media conversion runs whenever
     * the text is non-null.
     */
    public String convertHtml(String enMediaTagStart, String enMediaTagEnd, String htmlText, String cacheDir,
                              BrParcelable brParcelable) throws IOException, ParserConfigurationException, TransformerException,
            SAXException {
        //process body tag
        if (htmlText != null && -1 != htmlText.indexOf("</en-note>")) {
            // Every occurrence of these words is renamed, including those in plain text. This
            // happens before the body style and scripts are inserted, so the inserted strings keep
            // their own font-size and color.
            htmlText = htmlText.replaceAll("font-size", "fout-size");
            htmlText.replaceAll("line-height", "line-heigth");
            htmlText = htmlText.replaceAll("color", "colol");
            // The opening tag is cut from "<en-note" to the first ">" after its 8 characters. For
            // example, "<en-note style='x'>" is taken whole, and its attributes end up on the html
            // tag.
            int index = htmlText.indexOf("<en-note");
            String enNoteTag = htmlText.substring(index, htmlText.indexOf(">", index + 8) + 1);
            // The script placed at the top reads onerrorFlag from the host before any image loads,
            // because changeImgOnerror relies on it.
            String newEnNoteTag = replaceEnNoteTag(enNoteTag) + "<script " + "type=\"text/javascript\">var onerrorFlag = window.Android.getLoadFlag();</script>" + viewportMeta + bodyStyle;
            htmlText = htmlText.replace(enNoteTag, newEnNoteTag);

            // The closing tag becomes the page script. fileNameEllipsis shortens each name
            // paragraph to 70% of the window width, or to the width it is given if that is
            // smaller. It keeps the last 10 characters after "...", estimating width as a per-byte
            // count times the measured width of "4" at 12px. getSubString drops one character per
            // recursive call until the text fits.
            htmlText = htmlText
                    .replace(
                            "</en-note>",
                            "</body><script " + "type=\"text/javascript\">"
                                    + "function showAndroidToast(id) {var hash = document.getElementById(id).id;Android.downloadResource(hash)}"
                                    + "function changeImgOnerror(name) { var obj=document.getElementsByName(name);for(var pos=0;pos<obj.length;pos++){ if ( window.onerrorFlag > 0 ) { obj[pos].src = 'file:///android_res/drawable/evernote_ic_damage.png';} else { obj[pos].src = 'file:///android_res/drawable/evernote_ic_loadingimg.png';} } }"
                                    + "function changeImageSrcByName(name,msrc) { var obj=document.getElementsByName(name); for(var pos=0;pos<obj.length;pos++){ obj[pos].src = msrc; }}"
                                    + "function changeImageWidth(mwidth) { var obj=document.getElementsByTagName(\"img\"); for( var pos = 0; pos < obj.length;pos++) {  obj[pos].style.maxWidth =  mwidth; } }"

                                    + "function fileNameEllipsis(_width) { var obj = document.getElementsByName(\"fileNameKey\"); var width = window.innerWidth / 10 * 7;"
                                    + "if ( width > _width ) {width = _width;} for( var pos = 0; pos < obj.length; pos++ ) { var str = trim( obj[pos].title);"
                                    + " var length = strLength(str); var endStr = \"...\" + str.substring(str.length - 10, str.length ); var fontwidth = getFontWidth(\"12\")*length;"
                                    + "if ( fontwidth > width ) {var font = getSubString( width, str, endStr); obj[pos].textContent = font; } else {obj[pos].textContent = str; }"
                                    + " } }  function trim(str) { return str.replace( /(^\\s* )|(\\s*$)/g,\"\" );}"

                                    + "function getSubString( width, str, endStr ) {var newStr = str.substring( 0, str.length - 1 ); var nameStr = newStr + endStr;var length = strLength( nameStr );var fontStr;var fontwidth = getFontWidth(\"12\")* length;if ( fontwidth > width ) {fontStr = getSubString( width, newStr, endStr );} else {fontStr = nameStr;}return fontStr;} function strLength( str ) {var totalLen = 0;var charCode;for( var pos = 0; pos < str.length; pos++ ) {charCode =  str.charCodeAt(pos);if ( charCode < 0x007f ) {totalLen++;} else if( (0x0080 <= charCode) && (charCode <= 0x07ff) ){totalLen += 2;}else if ((0x0800 <= charCode) && (charCode <= 0xffff)){totalLen += 3;} else{totalLen += 4;}}return totalLen;}"

                                    + "function getFontWidth(fontSize){var span = document.getElementById(\"__getwidth\"); if (span == null) {span = document.createElement(\"span\");  span.id = \"__getwidth\";  document.body.appendChild(span);  span.style.visibility = \"hidden\";  span.style.whiteSpace = \"nowrap\"; }span.innerText = \"4\";span.style.fontSize = fontSize + \"px\"; return span.offsetWidth; }"
                                    + ellipsisScript
                                    + "</script></html>");
        }

        // A null input skips the body block above and is returned here as null.
        if (htmlText == null) {
            return null;
        }

        // Each pass takes the first remaining start marker and processes it. String.replace then
        // swaps every identical copy of that tag at once.
        int mediaTagStart = htmlText.indexOf(enMediaTagStart);
        int mediaTagEnd;
        int checkTagIndex;
        int slashEndTagIndex;
        int slashEndTagLen = "/>".length();
        String subString = "";

        while (-1 != mediaTagStart) {
            mediaTagEnd = htmlText.indexOf(enMediaTagEnd, enMediaTagStart.length() + mediaTagStart);
            checkTagIndex = htmlText.indexOf("<", enMediaTagStart.length() + mediaTagStart);
            slashEndTagIndex = htmlText.indexOf("/>", enMediaTagStart.length() + mediaTagStart);

            // With no "/>" after the marker, the tag runs to the end marker.
            if (-1 == slashEndTagIndex) {
                subString = htmlText.substring(mediaTagStart, mediaTagEnd + enMediaTagEnd.length());
            } else {
                // A "/>" that comes before the next "<" means a self-closing tag, for example
                // <en-media hash="a" type="image/png"/>.
                if (slashEndTagIndex < checkTagIndex) {
                    subString = htmlText.substring(mediaTagStart, slashEndTagIndex + slashEndTagLen);
                } else if (slashEndTagIndex > checkTagIndex && mediaTagEnd >= checkTagIndex) {
                    // Without an end marker, the text is returned with this tag and any later ones
                    // unconverted.
                    if (mediaTagEnd == -1) {
                        return htmlText;
                    }
                    subString = htmlText.substring(mediaTagStart, mediaTagEnd + enMediaTagEnd.length());
                }
            }
            String html = processMediaXml(subString, cacheDir, brParcelable);
            htmlText = htmlText.replace(subString, html);
            // The search restarts from the beginning because the replacement shifted every offset
            // after it.
            mediaTagStart = htmlText.indexOf(enMediaTagStart);
        }
        return htmlText;
    }

    /**
     * A missing file yields "". Lines are read as UTF-8 and concatenated with their line breaks
     * removed.
     */
    public String readCacheFile(String cacheFilePath, boolean replaceEnHtml) throws IOException {
        File file = new File(cacheFilePath);
        if (file.exists() == false) {
            return "";
        }
        FileInputStream in = new FileInputStream(file);
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder("");
        String line;
        while ((line = br.readLine()) != null) {
            if (replaceEnHtml) {
                line = replaceEnNoteTag(line);
            }
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

}
