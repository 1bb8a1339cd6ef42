/*
 * Wraps a raw CloudItem as a typed entry for the cloud file list. createItem chooses the subclass:
 * a FolderItem when the directory flag is set, otherwise by a MIME type looked up from the file
 * extension through MimeMap, with the item's parentId as the fallback. Unknown types give null, so
 * callers can skip the item. The getters read the wrapped item and return empty values when it is
 * null, and the visitor interface lets callers act on the concrete kind through accept.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import java.io.File;

public abstract class CloudFileItem {

    /**
     * Each subclass's accept calls exactly one of these methods.
     */
    public interface CloudFileItemVisitor {
        void visitDocument(DocumentItem documentItem);

        void visitFolder(FolderItem folderItem);

        void visitImage(ImageItem imageItem);

        void visitNote(NoteItem noteItem);
    }

    private CloudItem entry;
    private String customName = null;
    /**
     * Selection state for the UI, kept on the wrapper and not on the CloudItem.
     */
    private boolean selected = false;
    public CloudFileItem(CloudItem cloudItem) {
        this.entry = cloudItem;
    }

    public abstract void accept(CloudFileItemVisitor cloudFileItemVisitor);

    /**
     * A null entry or null title gives null before any lookup. The MIME type is looked up on the
     * last path segment only. An item with no known extension and a null parentId gives null
     * unless it is a directory.
     */
    public static CloudFileItem createItem(CloudItem entry) {
        if (entry == null) {
            return null;
        }
        boolean isDirectory = entry.directory;
        String title = entry.title;
        if (title == null) {
            return null;
        }
        String lastPartPath = lastPathSegment(title);
        String mime = lookupMimeType(lastPartPath);
        // Fall back to the type stored on the item when the extension is not known
        if (mime == null) {
            mime = entry.parentId;
        }
        if (isDirectory) {
            return new FolderItem(entry);
        }
        if (mime != null) {
            return createForMimeType(mime, entry);
        }
        return null;
    }

    /**
     * JPEG is tested first, so it becomes an ImageItem, while PNG, GIF and BMP fall through to
     * DocumentItem. The note type gives a NoteItem, and any type not listed gives null.
     */
    private static CloudFileItem createForMimeType(String mimeType, CloudItem entry) {
        if ("image/jpeg".equals(mimeType)) {
            return new ImageItem(entry);
        }
        if ("application/pdf".equals(mimeType)
                || "text/plain".equals(mimeType)
                || "image/bmp".equals(mimeType)
                || "image/gif".equals(mimeType)
                || "image/png".equals(mimeType)
                || "image/jpeg".equals(mimeType)
                || "application/msword".equals(mimeType)
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)
                || "application/vnd.ms-excel".equals(mimeType)
                || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)
                || "application/vnd.ms-powerpoint".equals(mimeType)
                || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)
                || "application/vnd.google-apps.document".equals(mimeType)
                || "application/vnd.google-apps.spreadsheet".equals(mimeType)
                || "application/vnd.google-apps.presentation".equals(mimeType)) {
            return new DocumentItem(entry);
        }
        if ("evernote/note".equals(mimeType)) {
            return new NoteItem(entry);
        }
        return null;
    }

    /**
     * Returns the text after the last '/': "a/b/c.txt" gives "c.txt". A null path, or one with no
     * '/', gives File.separator rather than the path.
     */
    private static String lastPathSegment(String path) {
        if (path == null) {
            return File.separator;
        }
        int index = path.lastIndexOf('/');
        if (index < 0) {
            return File.separator;
        }
        return path.substring(index + 1);
    }

    /**
     * The extension is lowercased before the lookup, so "PNG" and "png" share one entry. The
     * result is null when there is no extension or no mapping.
     */
    private static String lookupMimeType(String filename) {
        String extension = MimeMap.getExtension(filename);
        if (extension == null) {
            return null;
        }
        return MimeMap.EXTENSION_TO_MIME.get(extension.toLowerCase());
    }

    public long getSize() {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return 0;
        }
        return cloudItem.size;
    }

    public String getCustomName() {
        return customName;
    }

    public String getDescription() {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return "";
        }
        return cloudItem.path;
    }

    /**
     * Unlike createItem, this looks up the full title rather than its last segment. It falls back
     * to parentId only when the lookup is null or empty, and it can return null.
     */
    public String getType() {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return "";
        }
        if (cloudItem.directory) {
            return "folder";
        }
        String mime = lookupMimeType(this.entry.title);
        if (mime == null || mime.length() <= 0) {
            String parentId = this.entry.parentId;
            if (parentId != null) {
                return parentId;
            }
        }
        return mime;
    }

    /**
     * Prefers the folder path that CloudFileBrowser writes into mimeType and falls back to the
     * parent of the title.
     */
    public String getDisplayId() {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return "";
        }
        String folderPath = cloudItem.mimeType;
        if (folderPath == null) {
            return BrStorageServiceGeneric.parentPath(cloudItem.title);
        }
        return folderPath;
    }

    public String getPath() {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return "";
        }
        return cloudItem.title;
    }

    /**
     * A non-empty id replaces the last path segment as the name.
     */
    public String getName() {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return "";
        }
        String last = lastPathSegment(cloudItem.title);
        String itemId = this.entry.id;
        if (itemId != null && itemId.length() > 0) {
            last = this.entry.id;
        }
        return last;
    }

    /**
     * Type 3 gives the title with its first segment removed and its extension stripped; any other
     * value gives getName.
     */
    public String getLabel(int type) {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return "";
        }
        return type == 3 ? BrStorageServiceGeneric.stripExtension(BrStorageServiceGeneric.removeFirstSegment(cloudItem.title)) : getName();
    }

    public boolean isFolder() {
        CloudItem cloudItem = this.entry;
        if (cloudItem == null) {
            return false;
        }
        return cloudItem.directory;
    }

    /**
     * Reports false when there is no wrapped item, even after setSelected(true).
     */
    public boolean isSelected() {
        if (this.entry == null) {
            return false;
        }
        return this.selected;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }
}
