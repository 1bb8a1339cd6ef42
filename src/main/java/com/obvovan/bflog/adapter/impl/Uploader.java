/*
 * Sends the collected log files in a directory to a server as one gzip archive. A ping request
 * first checks that the server answers and, the first time, takes the response body as the client
 * IP address. The files are then moved into a per-thread temporary subdirectory, concatenated line
 * by line into a gzip archive with an IP placeholder replaced, and posted as multipart data
 * alongside a client id. On a non-2xx answer the archive is deleted and the files are moved back;
 * the temporary directory is removed in either case.
 */
package com.obvovan.bflog.adapter.impl;

import com.obvovan.bflog.adapter.interfaces.IUploader;
import com.obvovan.bflog.adapter.utils.AdaptedResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Uploader implements IUploader {
    private String baseUrl;
    private String uploadUrl;
    private String pingUrl;
    private String ipAddres;
    /**
     * Single shared instance, built eagerly when the class loads.
     */
    private static final Uploader instance = new Uploader();

    /**
     * Both URLs are formed by appending "file/" and "ping/" to the configured base URL, so the
     * base needs a trailing slash; if the properties file cannot be read, all three stay null.
     */
    private Uploader() {
        try {
            baseUrl = AdaptedResourceUtils.getStringProperty("BfLogger.properties", "branalytics.baseUrl");
            uploadUrl = baseUrl + "file/";
            pingUrl = baseUrl + "ping/";
        } catch (IOException ignore) {
        }
    }

    /**
     * The archive is named after the first source file plus ".gz" and sits beside it, so it is
     * created inside the temporary directory and removed with it.
     */
    private File createGzip(File[] sourceFiles) throws IOException {
        File file = new File(sourceFiles[0].getPath() + ".gz");
        GZIPOutputStream out = null;
        InputStream in = null;
        BufferedReader reader = null;

        if (ipAddres == null) {
            // Falls back to "Unknown" when no ping has yet supplied an address.
            ipAddres = "Unknown";
        }

        try {
            out = new GZIPOutputStream(new FileOutputStream(file));
            for (File d : sourceFiles) {
                // Source files are read as UTF-8 in the order listFiles returned them.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(d), "UTF-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Every occurrence of the placeholder token is replaced with the known address
                    // before writing.
                    line = line.replace("____IP_ADDRESS_FOR_REPLACEMENT____", ipAddres);
                    out.write(line.getBytes("UTF-8"));
                    // Each line is terminated with CRLF whatever its original line ending.
                    out.write("\r\n".getBytes());
                }
                reader.close();
            }

        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return file;
    }

    private HttpEntity createMultipartEntity(File file) {
        MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The client id goes as a text/plain part next to the archive file part.
        multiPartEntity.addPart("clientId", StringBody.create(ClientController.getInstance().getClientId(), "text/plain", null));
        multiPartEntity.addPart("file", new FileBody(file));
        return multiPartEntity;
    }

    public static Uploader getInstance() {
        return instance;
    }

    private boolean isServerConnective() {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(pingUrl);
            // No request is sent unless the device reports an available network.
            if (BfloggerBridge.isNetworkAvailable()) {
                HttpResponse response = client.execute(get);
                if ((response != null) && (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)) {
                    if (ipAddres == null || ipAddres.isEmpty()) {
                        // The body of the first successful ping is kept as the address used in
                        // archive placeholders and is not replaced afterwards.
                        ipAddres = EntityUtils.toString(response.getEntity());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Any non-200 status or any exception counts as not reachable.
        return false;
    }

    private File moveTargetFilesToTemporary(File directory) throws IOException {
        File[] files = directory.listFiles();

        // The temporary directory lives inside the target directory and is named after the current
        // thread id.
        final File temporary = new File(directory.getPath(), String.valueOf(Thread.currentThread().getId()));
        for (File file : files) {
            // Skips a temporary directory already present from an earlier attempt on the same
            // thread, so its files stay where they are.
            if (temporary.equals(file)) continue;

            if (file.isDirectory()) {
                // Other subdirectories are deleted rather than moved.
                FileUtils.deleteDirectory(file);
            } else {
                // The final true creates the temporary directory on the first move.
                FileUtils.moveFileToDirectory(file, temporary, true);
            }

        }

        return temporary;
    }


    private boolean uploadToServer(File file) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uploadUrl);
        post.setEntity(createMultipartEntity(file));
        try {
            // Only a 2xx answer counts as accepted; anything else, or no answer, is a failure.
            int status = client.execute(post).getStatusLine().getStatusCode();
            return status >= 200 && status < 300;
        } catch (ClientProtocolException ignore) {
        } catch (IOException ignore) {
        }
        return false;
    }

    /**
     * Synchronized, so only one upload runs on this shared instance at a time; when the ping
     * fails, the directory is left untouched, and any later exception is swallowed.
     */
    @Override
    public synchronized void upload(File directory) {

        if (!isServerConnective()) {
            return;
        }
        try {
            File temporary = moveTargetFilesToTemporary(directory);
            File gzip = createGzip(temporary.listFiles());
            if (gzip != null && gzip.exists() && !uploadToServer(gzip)) {
                // Not accepted: the archive is dropped and the files go back to wait for a later
                // attempt.
                FileUtils.deleteQuietly(gzip);
                for (File file : temporary.listFiles()) {
                    FileUtils.moveFileToDirectory(file, directory, false);
                }
            }
            // Deletes the temporary directory together with whatever is left in it.
            FileUtils.deleteDirectory(temporary);
        } catch (Exception e) {
        }
    }
}
