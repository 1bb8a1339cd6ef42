package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

/**
 * Wraps a document entry; the visitor dispatches to visitDocument.
 */
public class DocumentItem extends CloudFileItem {

    private CloudItem entry2;

    public DocumentItem(CloudItem entry) {
        super(entry);
        this.entry2 = entry;
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public void accept(CloudFileItemVisitor visitor) {
        visitor.visitDocument(this);
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public boolean isFolder() {
        return this.entry2.directory;
    }
}
