// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). The fields of an item that lives in another drive.
package com.microsoft.graph.generated;

import com.microsoft.graph.extensions.Folder;
import com.microsoft.graph.extensions.ItemReference;

import java.util.Calendar;

public class BaseRemoteItem {
    public String oDataType;
    public String id;
    public String name;
    public Long size;
    public Folder folder;
    public Calendar lastModifiedDateTime;
    public ItemReference parentReference;
}
