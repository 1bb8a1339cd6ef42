/*
 * Gson target for a printer lookup reply: success and message fields, a token field, a request
 * section with its parameters, and a list of printer records. EvlaTraUtility.getPrinter parses
 * into it after rewriting prefixed keys and keeps only the first printer. The nested types are
 * plain public fields for Gson plus toString methods that print each field. Fields missing from
 * the JSON stay null or false by Java defaults, including the lists.
 */
package com.obvovan.sdk.evlatra;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

@SuppressFBWarnings(
        value = {
                "UWF_UNWRITTEN_FIELD",
                "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD",
                "SIC_INNER_SHOULD_BE_STATIC"
        },
        justification = "json bean class")
public class BasePrinterInfo {
  public boolean success;
  public String message;
  public String xsrf_token;
  public Request request;
  // getPrinter returns only element 0; a null or empty list makes it return null.
  public List<BasePrinters> printers;

  @Override
  public String toString() {
      String result="BasePrinterInfo("
              + "success=" + success
              + ", message=" + message
              + ", xsrf_token=" + xsrf_token
              + ", request=" + request
              + ", printers=" + printers
              + ")";
      return result;
  }

  // Request section of the reply, with its own nested parameter lists.
  public static class Request {
    public String time;
    public List<String> users;
    public Params params;
    public String user;

    @Override
    public String toString() {
        String result="BasePrinterInfo.Request("
                + "time=" + time
                + ", users=" + users
                + ", params=" + params
                + ", user=" + user
                + ")";
        return result;
    }

    /**
     * Every parameter is a List, so Gson expects a JSON array for each and throws
     * JsonSyntaxException on a plain value; getPrinter catches that and returns null.
     */
    public static class Params {
      public List<String> extra_fields;
      public List<Boolean> use_cdd;
      public List<String> output;
      public List<String> printerid;

      @Override
      public String toString() {
          String result="BasePrinterInfo.Request.Params("
                  + "extra_fields=" + extra_fields
                  + ", use_cdd=" + use_cdd
                  + ", output=" + output
                  + ", printerid=" + printerid
                  + ")";
          return result;
      }
    }

  }

  // One printer record; getPrinterState reads connectionStatus from it, and capabilities receives
  // the block whose keys getPrinter rewrote with underscores.
  public static class BasePrinters {
    public static final String ATTRIB_IN_TAG_ABOUT_BROTHERFORMALMODEL = "Brother";
    public boolean isTosAccepted;
    public String ownerId;
    public String proxy;
    public String supportedContentTypes;
    /**
     * Inside BasePrinters the simple name Access resolves to the nested BasePrinters.Access below,
     * not the top-level Access class, because a member type shadows a same-package type.
     */
    public List<Access> access;
    public String gcpVersion;
    public String type;
    public String manufacturer;
    public String description;
    public String status;
    public String id;
    public CloudDeviceDescription capabilities;
    public List<String> tags;
    public String name;
    public String accessTime;
    public String defaultDisplayName;
    public String connectionStatus;
    public String createTime;
    public String capsFormat;
    public String ownerName;
    public String capsHash;

    @Override
    public String toString() {
        String result="BasePrinterInfo.BasePrinters("
                + "tags=" + tags
                + ", createTime=" + createTime
                + ", ownerName=" + ownerName
                + ", accessTime=" + accessTime
                + ", status=" + status
                + ", ownerId=" + ownerId
                + ", gcpVersion=" + gcpVersion
                + ", capsHash=" + capsHash
                + ", isTosAccepted=" + isTosAccepted
                + ", access=" + access
                + ", type=" + type
                + ", id=" + id
                + ", description=" + description
                + ", proxy=" + proxy
                + ", name=" + name
                + ", defaultDisplayName=" + defaultDisplayName
                + ", capsFormat=" + capsFormat
                + ", supportedContentTypes=" + supportedContentTypes
                + ", connectionStatus=" + connectionStatus
                + ", capabilities=" + capabilities
                + ", manufacturer=" + manufacturer
                + ")";
        return result;
    }

    /**
     * Case-sensitive prefix test over the tags in order, stopping at the first hit; null or empty
     * tags give false. For tags [a, b] where b starts with the prefix constant, the loop checks a,
     * then returns true at b.
     */
    public boolean isFormalSupportedModel() {
        boolean result = false;
        if (tags != null) {
            for (String tag: tags ) {
                if (tag.startsWith(ATTRIB_IN_TAG_ABOUT_BROTHERFORMALMODEL)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Unlike the top-level Access it has an email field and no pending flag, so an email key in
     * the JSON binds here.
     */
    public static class Access {
      public String scope;
      public String membership;//OWNER
      public String email;
      public String name;
      public String role;
      public String type;//USER

      @Override
      public String toString() {
          String result="BasePrinterInfo.BasePrinters.Access("
                  + "scope=" + scope
                  + ", membership=" + membership
                  + ", email=" + email
                  + ", name=" + name
                  + ", role=" + role
                  + ", type=" + type
                  + ")";
          return result;
      }

    }


  }

}
