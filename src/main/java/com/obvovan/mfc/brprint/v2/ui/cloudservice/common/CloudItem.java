/*
 * Plain mutable record describing one cloud entry: identity, parent, type, name, path, folder flag
 * and size.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

public class CloudItem {

    public String id;
    public String parentId;
    public String mimeType;
    public String title;
    public String path;
    public boolean directory;
    public long size;

}
