package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.app.Activity;

/**
 * Operations on one cloud storage account; the int results are service-defined status codes.
 */
public interface CloudService {

    boolean authenticate2(String appKey, String appSecret, Activity activity);

    void cancelAll();

    void clearSession();

    void connect();

    int createFolder(String directory);

    int deleteFile(String parentId, String title);

    void disconnect();

    int getFileStatus(String path);

    int getFolderCount(String path, int groupType);

    boolean isAuthenticated();

    void login(String email, String token, Activity activity);

    void logout();

    void refreshToken();

    int renameFile(String title, String mimeType);

    /**
     * Events from later operations are delivered to the callback set here.
     */
    void setCallback(CloudServiceCallback callback);

    void startAuthorization(Activity activity);

    int uploadFile(String path, String directory);
}
