/*
 * Builds a supply-check URL from a SupplyInfo, sends it as a GET request and reduces the text
 * reply to one of three CheckerResult values. buildCheckUrl fills the template. fetchCheckerResult
 * opens the connection, reads the body through readStream and classifies it with
 * parseCheckerResult, falling back to Error when the request fails.
 */
package com.obvovan.mfc.brprint.v2.supply;

import R.LocaleUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SupplyUtil {
    public enum CheckerResult {
        Exist,
        None,
        Error
    }

    public static String buildCheckUrl(String baseUrl, SupplyInfo info){
        String model = info.getModelName();
        // The template takes its four %s slots in the order model, country, gengo, site. Country
        // and gengo are upper-cased, and a null language code ends up as "EN".
        String country = info.getLocale().getCountry().toUpperCase();
        String gengo = LocaleUtil.getLanguageCode(info.getLocale());
        if(gengo == null) gengo = "en";
        gengo = gengo.toUpperCase();
        String site = info.getSite();
        return String.format(baseUrl, model, country, gengo, site);
    }

    public static CheckerResult fetchCheckerResult(String address){
        // Error is the default, so an IOException from connecting or reading leaves it as the
        // returned value.
        CheckerResult result = CheckerResult.Error;
        HttpURLConnection connection = null;

        // Spaces are percent-encoded so a model name such as "A B" does not break URL parsing;
        // other characters are left as they are.
        address = address.replaceAll(" ", "%20");
        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            String response = readStream(in);
            result = parseCheckerResult(response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Case-sensitive substring match, checked in order: a reply containing both "exist" and "none"
     * yields Exist, and one containing neither yields Error.
     */
    static CheckerResult parseCheckerResult(String response) {
        if(response.contains("exist")) return CheckerResult.Exist;
        if(response.contains("none")) return CheckerResult.None;
        return CheckerResult.Error;
    }

    static String readStream(InputStream is ) throws IOException {
        StringBuffer buf = new StringBuffer();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, "UTF-8"));

        // Line breaks are dropped, so a body of "a\nb" becomes "ab".
        for(String line; (line = reader.readLine()) != null; ) {
            buf.append(line);
        }

        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buf.toString();
    }
}
