// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). A file or folder in a drive.
package com.microsoft.graph.extensions;

import java.util.Calendar;

public class DriveItem {
    public String oDataType;
    public String id;
    public String name;
    public Long size;
    public Folder folder;
    public Calendar lastModifiedDateTime;
    public ItemReference parentReference;
    public RemoteItem remoteItem;
}
