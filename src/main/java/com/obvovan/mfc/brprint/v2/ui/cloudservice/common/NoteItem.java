/*
 * Note entry that CloudFileItem creates only for the note MIME type. accept routes visitors to
 * visitNote, and isFolder reads the directory flag from its own reference to the wrapped item.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

public class NoteItem extends CloudFileItem {

    private CloudItem entry;

    public NoteItem(CloudItem entry) {
        super(entry);
        this.entry = entry;
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public void accept(CloudFileItemVisitor visitor) {
        visitor.visitNote(this);
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem
    public boolean isFolder() {
        return this.entry.directory;
    }
}
