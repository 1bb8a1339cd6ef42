/*
 * Converts between device firmware information and the XML exchanged with the version server.
 * buildRequest writes a RequestInfo document with the OS release, the default locale's
 * three-letter country code, the model name, the spec and one FirmInfo element per firmware entry.
 * parseResponse feeds the server's reply to a SAX ResponseHandler and returns what that handler
 * collected.
 */
package com.obvovan.mfc.firmupdate;

import android.os.Build;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class FirmXml {
    public static String buildRequest(FirmVersionInfo info) {
        Locale def = Locale.getDefault();
        String infoVer = "Android" + Build.VERSION.RELEASE;
        String infoLocale = "";
        try {
            // getISO3Country throws MissingResourceException when no three-letter code exists; the
            // empty catch then leaves the Locale element empty rather than failing the request.
            infoLocale = def.getISO3Country();
        } catch (Exception ignore) {
        }
        // The serializer writes into the StringWriter, whose text is returned after endDocument.
        XmlSerializer xs = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xs.setOutput(writer);
            xs.startDocument("UTF-8", true);
            xs.startTag("", "RequestInfo");
            xs.startTag("", "Version");
            xs.text("2.0");
            xs.endTag("", "Version");
            xs.startTag("", "FirmupdateToolSetting");
            xs.startTag("", "OSInfo");
            xs.startTag("", "Version");
            xs.text(infoVer);
            xs.endTag("", "Version");
            xs.startTag("", "Locale");
            xs.text(infoLocale);
            xs.endTag("", "Locale");
            xs.endTag("", "OSInfo");
            xs.endTag("", "FirmupdateToolSetting");
            xs.startTag("", "DisplayLevel");
            xs.text("0");
            xs.endTag("", "DisplayLevel");
            xs.startTag("", "ModelInfo");
            xs.startTag("", "OrderNumber");
            xs.text("1");
            xs.endTag("", "OrderNumber");
            xs.startTag("", "Name");
            xs.text(info.getModel());
            xs.endTag("", "Name");
            xs.startTag("", "Spec");
            xs.text(info.getSpec());
            xs.endTag("", "Spec");
            // FIRMWARE
            Hashtable<String, String> firmVersions = info.getFirmVersions();
            Enumeration<String> enums = firmVersions.keys();
            while (enums.hasMoreElements()) {
                String firmId = enums.nextElement();
                String firmVer = firmVersions.get(firmId);
                xs.startTag("", "FirmInfo");
                xs.startTag("", "Id");
                xs.text(firmId);
                xs.endTag("", "Id");
                xs.startTag("", "Version");
                xs.text(firmVer);
                xs.endTag("", "Version");
                xs.endTag("", "FirmInfo");
            }
            xs.endTag("", "ModelInfo");
            xs.endTag("", "RequestInfo");
            xs.endDocument();
            return writer.toString();
        } catch (IOException e) {
            // An IOException from the serializer yields null rather than a partial document.
            return null;
        }
    }

    public static NewVersionInfo parseResponse(String resultXml) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        ResponseHandler handler = new ResponseHandler();
        // The reply is encoded as UTF-8 bytes for the parser; malformed XML reaches the caller as
        // a SAXException.
        parser.parse(new ByteArrayInputStream(resultXml.getBytes("UTF-8")), handler);
        return handler.getNewVersionInfo();
    }
}
