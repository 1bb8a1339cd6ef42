/*
 * Gson-bound record for one printer in a search reply, plus helpers that read its tags.
 * searchPrinters receives a list of these and setPrinters uses getBrotherModelName and
 * isChromeConnected to decide which to keep. Both helpers scan tags in list order and stop at the
 * first match; a null tag list makes them return their fallback, false or name.
 */
package com.obvovan.sdk.evlatra;

import com.google.gson.Gson;

import java.util.List;

public class CloudPrinter
{
    private static final String ATTRIB_IN_TAG_ABOUT_BROTHERMODEL = "Brother";
    private static final String ATTRIB_IN_TAG_ABOUT_CHROME = "connector";

	public String id;
	public String ownerId;
	public String ownerName;
	public String name; //Brother iPrint&Scan  GCP
	public String defaultDisplayName;
	public String displayName;
	public String proxy;
	public String description;
	public String status;
	public PrintersStatus connectionStatus;
	public String supportedContentTypes;
	public String type; //GOOGLE
    public String gcpVersion; //1.0
    public String capsFormat; //CDD  printer capsFormat
    public String capsHash;

    public boolean isTosAccepted;

	public String createTime;
	public String updateTime;
	public String accessTime;
	public List<Access> access;
	public List<String> tags;

	/**
	 * Substring test, not a prefix test, and case-sensitive: a tag with the connector text
	 * anywhere in it counts, so a single such tag makes setPrinters drop the printer.
	 */
	public boolean isChromeConnected() {
        boolean result = false;
        if (tags != null) {
            for (int i = 0; i < tags.size(); i ++) {
                if (tags.get(i).contains(ATTRIB_IN_TAG_ABOUT_CHROME)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
	}
	
	/**
	 * Returns the first tag that starts with the model prefix, otherwise falls back to name, which
	 * may itself be null. With tags [x, y] where only y has the prefix, the result is y.
	 */
	public String getBrotherModelName() {
	    String result = name;
	    if (tags != null) {
	        for(int i = 0; i < tags.size(); i ++) {
	            String elem = tags.get(i);
	            if (elem.startsWith(ATTRIB_IN_TAG_ABOUT_BROTHERMODEL)) {
	                result = elem;
	                break;
	            }
	        }
	    }
	    return result;
	}

    /**
     * Serializes every field under its Java name, including the nested access list.
     */
    public String toJson() {
        Gson gson=new Gson();
        return gson.toJson(this);
    }

    @Override
	public String toString() {
		String result = "{\n" +
				"\t id = " + id + ",\n" +
				"\t ownerId = " + ownerId + ",\n" +
				"\t ownerName = " + ownerName + ",\n" +
				"\t name = " + name + ",\n" +
				"\t proxy = " + proxy + ",\n" +
				"\t description = " + description + ",\n" +
				"\t status = " + status + ",\n" +
				"\t connectionStatus = " + connectionStatus + ",\n" +
				"\t supportedContentTypes = " + supportedContentTypes+ ",\n" +
				"\t createTime = " + createTime + ",\n" +
                "\t updateTime = " + updateTime + ",\n" +
                "\t accessTime = " + accessTime + ",\n" +
				"\t type = " + type+ ",\n" +
				"\t gcpVersion = " + gcpVersion + ",\n" +
                "\t capsHash = " + capsHash + ",\n" +
				"\t isTosAccepted = " + isTosAccepted + ",\n" +
				"\t defaultDisplayName = " + defaultDisplayName + ",\n" +
				"\t displayName = " + displayName + ",\n" +
				"\t tags = " + tags + ",\n" +
				"\t access = " + access + ",\n" +
		        "\t capsFormat = " + capsFormat + ",\n" +
				"}";
		return result;
	}
	
} // end of class
