/*
 * Holds one received-fax entry bound from XML: id, title as caller id, update time, image id, page
 * count, receive mode and read flag. Most fields are stored as raw strings, and the getters
 * convert them on each call: the receive mode defaults to Print, the read flag is parsed by name,
 * and the time is parsed as RFC 3339. The setters write back in the same string forms the getters
 * expect, and toJSONObject gives a summary of part of the data.
 */
package com.obvovan.mfc.phoenix.fax;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.capabilities.types.FaxIsRead;
import com.obvovan.mfc.phoenix.capabilities.types.FaxMemoryReceiveMode;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FaxEntry extends XmlBase {

    @Key("id")
    private String id;

    @Key("title")
    private String callerId;

    @Key("updated")
    private String updatedTime;

    @Key("bf:imageId")
    private String imageId;

    /**
     * Stays -1 unless the XML supplies a page count or setTotalPages is called.
     */
    @Key("bf:totalPages")
    private int totalPages = -1;

    @Key("bf:MemoryReceiveMode")
    private String receiveMode;

    @Key("bf:isRead")
    private String isReadString;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FaxEntry)) return false;
        if (!super.equals(o)) return false;

        FaxEntry faxEntry = (FaxEntry) o;

        if (getTotalPages() != faxEntry.getTotalPages()) return false;
        if (getId() != null ? !getId().equals(faxEntry.getId()) : faxEntry.getId() != null)
            return false;
        if (getCallerId() != null ? !getCallerId().equals(faxEntry.getCallerId()) : faxEntry.getCallerId() != null)
            return false;
        if (getUpdatedTime() != null ? !getUpdatedTime().equals(faxEntry.getUpdatedTime()) : faxEntry.getUpdatedTime() != null)
            return false;
        if (getImageId() != null ? !getImageId().equals(faxEntry.getImageId()) : faxEntry.getImageId() != null)
            return false;
        // Mode and read flag are compared as raw strings, so values that parse to the same enum
        // but are spelled differently count as unequal.
        if (receiveMode != null ? !receiveMode.equals(faxEntry.receiveMode) : faxEntry.receiveMode != null)
            return false;
        return isReadString != null ? isReadString.equals(faxEntry.isReadString) : faxEntry.isReadString == null;

    }

    public String getCallerId() {
        return callerId;
    }

    public FaxMemoryReceiveMode getFaxMemoryReceiveMode() {
        // A null or empty mode means Print; any other text goes through nameValueOf.
        return (receiveMode == null || receiveMode.isEmpty()) ? FaxMemoryReceiveMode.Print : FaxMemoryReceiveMode.nameValueOf(receiveMode);
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public FaxIsRead getRead() {
        return FaxIsRead.nameValueOf(isReadString);
    }

    public int getTotalPages() {
        return totalPages;
    }

    public DateTime getUpdatedTime() {
        if (updatedTime != null) {
            try {
                // parseRfc3339 throws NumberFormatException when the text is not a full timestamp,
                // for example when it has no zone offset.
                return DateTime.parseRfc3339(updatedTime);
            } catch (NumberFormatException e) {
                // handle a date without a time zone offset by assuming the local one
                try {
                    // Only whole hours of the raw offset are used: a raw offset of -18000000 ms
                    // gives -5 and the suffix "-05:00", while 19800000 ms gives 5 and the suffix
                    // "+05:00".
                    int offsetHours = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
                    return DateTime.parseRfc3339(updatedTime + String.format("%s%02d:00", offsetHours < 0 ? "-" : "+", Math.abs(offsetHours)));
                } catch (NumberFormatException e1 ) {
                    // no operation
                }
            }
        }

        // Null when the element is absent or the text fails to parse even with the local offset
        // added.
        return null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getId() != null ? getId().hashCode() : 0);
        result = 31 * result + (getCallerId() != null ? getCallerId().hashCode() : 0);
        // The parsed time is hashed, so a time that cannot be parsed adds 0.
        result = 31 * result + (getUpdatedTime() != null ? getUpdatedTime().hashCode() : 0);
        result = 31 * result + (getImageId() != null ? getImageId().hashCode() : 0);
        result = 31 * result + getTotalPages();
        result = 31 * result + (receiveMode != null ? receiveMode.hashCode() : 0);
        result = 31 * result + (isReadString != null ? isReadString.hashCode() : 0);
        return result;
    }

    public void setCallerId(String value) {
        callerId = value;
    }

    public FaxEntry setImageId(String value) {
        imageId = value;
        return this;
    }

    public FaxEntry setRead(FaxIsRead value) {
        // The enum's toString is stored so that getRead can parse it back with nameValueOf.
        isReadString = value.toString();
        return this;
    }

    public FaxEntry setTotalPages(int value) {
        totalPages = value;
        return this;
    }

    public FaxEntry setUpdatedTime(DateTime value) {
        // Stored in RFC 3339 form so that getUpdatedTime parses it on the first attempt.
        updatedTime = value.toStringRfc3339();
        return this;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();

        // Receive mode and read flag are not exported, and org.json drops any key whose value is
        // null.
        result.put("Id", getId());
        result.put("CallerId", getCallerId());
        result.put("UpdatedTime", getUpdatedTime());
        result.put("ImageId", getImageId());
        result.put("TotalPages", getTotalPages());

        return result;
    }
}
