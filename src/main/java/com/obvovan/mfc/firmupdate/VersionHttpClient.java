/*
 * Sends one XML query to the firmware version server over HTTPS and returns the reply body as
 * text. open must run before exchange, which uses the connection it creates, and disconnect
 * releases that connection afterwards.
 */
package com.obvovan.mfc.firmupdate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class VersionHttpClient {
    HttpsURLConnection connection = null;

    public void open() throws CheckException {
        try {
            // Only prepares a POST connection with output enabled; the request is sent by
            // exchange.
            // The system property firmware.address (a base URL such as https://127.0.0.1:8443)
            // points it at another server, with the same path.
            URL url = new URL(System.getProperty("firmware.address", "https://firmware.printer.example") + "/KNE_NOTICE_SSL/version.asmx/notice");
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        } catch (MalformedURLException e) {
            throw new CheckException(CheckException.ID.EXP_INTERNAL);
        } catch (IOException ioE) {
            throw new CheckException(CheckException.ID.EXP_OPEN);
        }
    }

    public void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    public String exchange(String query) throws CheckException {
        BufferedReader reader = null;
        String result = null;
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(query);
            writer.flush();
            // Closing the writer completes the request body; getInputStream then waits for the
            // reply and throws an IOException for an HTTP error status, which becomes EXP_IO.
            writer.close();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so the returned text is the reply's lines
                // joined without separators.
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (IOException e) {
            throw new CheckException(CheckException.ID.EXP_IO);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
