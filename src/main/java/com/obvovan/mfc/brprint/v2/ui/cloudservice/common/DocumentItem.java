/*
 * Document entry that CloudFileItem creates for PDF, text, office and spreadsheet types and for
 * the non-JPEG image types. accept routes visitors to visitDocument, and isFolder reads the
 * directory flag from its own reference to the item.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

public class DocumentItem extends CloudFileItem {

    private CloudItem entry;

    public DocumentItem(CloudItem entry) {
        super(entry);
        this.entry = entry;
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public void accept(CloudFileItemVisitor visitor) {
        visitor.visitDocument(this);
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public boolean isFolder() {
        return this.entry.directory;
    }
}
