/*
 * Declares the operations of a cloud storage backend: sign-in and session handling, folder listing
 * and search, and file and thumbnail download, each with a matching stop call. setCallback takes
 * the CloudServiceCallback whose methods correspond to these operations' outcomes.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.app.Activity;

public interface CloudService {

    boolean authenticate2(String appKey, String appSecret, Activity activity);

    void requestAccountName();

    void clearSession();

    void stopDownload();

    int startListing(String path);

    int startSearch(String path, String query);

    void stopListing();

    int getItemCount(String path);

    int startListingFrom(String path, int offset);

    boolean isAuthenticated();

    void login(String appKey, String appSecret, Activity activity);

    void stopSearch();

    void refreshToken();

    int startDownload(String remotePath, String localPath);

    void setCallback(CloudServiceCallback callback);

    void signOut(Activity activity);

    int startThumbnailDownload(String remotePath, String localPath);
}
