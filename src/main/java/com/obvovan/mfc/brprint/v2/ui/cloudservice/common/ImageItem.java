/*
 * Image entry that CloudFileItem creates only for the JPEG MIME type; other image types become
 * documents. accept routes visitors to visitImage, and isFolder reads the wrapped item's directory
 * flag directly.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

public class ImageItem extends CloudFileItem {

    private CloudItem entry;

    public ImageItem(CloudItem entry) {
        super(entry);
        this.entry = entry;
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public void accept(CloudFileItemVisitor visitor) {
        visitor.visitImage(this);
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public boolean isFolder() {
        return this.entry.directory;
    }
}
