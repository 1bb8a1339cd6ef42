/*
 * Holds a parsed XML reply: one overall status plus a list of per-entry Response items, each with
 * its own status code. The code 100 counts as OK throughout. isSuccess needs the parent check, the
 * overall status and every entry status to be 100. getFirstError and getFirstResponse instead pick
 * out the first code or entry that is not OK. The namespace dictionary binds the "ba" prefix used
 * in @Key names to its schema URI for XML mapping.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlRootElement;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;

import java.util.ArrayList;
import java.util.List;

public class Responses extends XmlRootElement {
  public static final String ELEMENT_NAME = "Responses";
  public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = new XmlNamespaceDictionary();
  static {
    NAMESPACE_DICTIONARY.set("ba", "http://schemas.brother.info/mfc/controller/phx/2013/04/addressbookschemakeywords");
    NAMESPACE_DICTIONARY.set("", "");
  }

  @Key("status")
  public int status = 100;

  @Key("response")
  private List<Response> response = new ArrayList<Response>();

  /** 全体ステータスが 100 以外ならそれを、そうでなければ defaultCode と異なる最初の response のステータスを返す */
  public int getFirstError(int defaultCode) {
    switch (status) {
    case 100: break;
    default: return status; // NG
    }
    for (Response r : response) {
      if (r.getStatus() != defaultCode) {
        return r.getStatus();
      }
    }
    return defaultCode; // defaultCode と異なるステータスが無い場合
  }

  /** ステータスが 100 以外の最初の response を返す */
  public Response getFirstResponse(Response defaultValue) {
    for (Response r : response) {
      switch (r.getStatus()) {
      case 100: continue;
      default: return r; // NG
      }
    }
    return defaultValue; // NG の response が無い場合
  }

  public List<Response> getResponse() {
    return response;
  }

  public int getStatus() {
    return status;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + getStatus();
    result = 31 * result + (getResponse() != null ? getResponse().hashCode() : 0);
    return result;
  }

  @Override
  public boolean isSuccess() {
    // An empty response list passes as long as the parent and overall status succeed.
    if (! super.isSuccess()) { return false; }
    if (status != 100) { return false; }
    for (Response r : response) {
      if (r.getStatus() != 100) { return false; }
    }
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Responses)) return false;
    if (! super.equals(o)) { return false; }
    Responses responses = (Responses) o;
    if (getStatus() != responses.getStatus()) return false;
    return getResponse() != null ? getResponse().equals(responses.getResponse()) : responses.getResponse() == null;
  }
}
