/*
 * Folder entry that CloudFileItem.createItem returns for any item whose directory flag is set.
 * accept routes visitors to visitFolder, and isFolder reads that flag from its own reference to
 * the item.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

public class FolderItem extends CloudFileItem {

    private CloudItem entry;

    public FolderItem(CloudItem entry) {
        super(entry);
        this.entry = entry;
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public void accept(CloudFileItemVisitor visitor) {
        visitor.visitFolder(this);
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public boolean isFolder() {
        return this.entry.directory;
    }
}
