/*
 * Collects firmware id and version pairs from a SAX parse of the version server's answer into one
 * NewVersionInfo. Each element's text is gathered in a buffer that every start and end tag clears.
 * A pair is stored when its FirmInfo element closes with both values present.
 */
package com.obvovan.mfc.firmupdate;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the version server's answer. It has the shape of the request FirmXml builds: each
 * FirmInfo element holds the Id of a firmware and the Version offered for it.
 */
class ResponseHandler extends DefaultHandler {
    private final NewVersionInfo newVersionInfo = new NewVersionInfo();
    private final StringBuilder text = new StringBuilder();
    /**
     * Id and Version elements count only while inside FirmInfo; outside it they are ignored.
     */
    private boolean inFirmInfo = false;
    private String firmId = null;
    private String version = null;

    NewVersionInfo getNewVersionInfo() {
        return newVersionInfo;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing on both start and end tags means that for <Id> 7 </Id> the buffer holds only "
        // 7 ", which trims to "7".
        text.setLength(0);
        if ("FirmInfo".equals(qName)) {
            inFirmInfo = true;
            firmId = null;
            version = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (inFirmInfo) {
            if ("Id".equals(qName)) {
                firmId = text.toString().trim();
            } else if ("Version".equals(qName)) {
                version = text.toString().trim();
            } else if ("FirmInfo".equals(qName)) {
                inFirmInfo = false;
                // A FirmInfo missing an Id or a Version, or with one blank after trimming, is
                // skipped. A repeated Id replaces the earlier version.
                if (firmId != null && !firmId.isEmpty() && version != null && !version.isEmpty()) {
                    newVersionInfo.putFirmVersion(firmId, version);
                }
            }
        }
        text.setLength(0);
    }
}
