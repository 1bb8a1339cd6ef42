/*
 * Talks over HTTP to a Phoenix node whose base URL comes from the configured node name, using
 * request factories that each fix a parser, headers, timeout, retry count and optional digest
 * authentication per resource. The public fax, phone book, MIB and fax-update calls first call
 * waitPoller and then run a synchronized worker. The fax and phone book workers get an id from
 * requireSessionId and send it as the session_id query parameter; the MIB worker sends none.
 * Capabilities are kept in a field until clearCapabilities or the next fetch, and every worker
 * releases its response in a finally block.
 */
package com.obvovan.mfc.phoenix;

import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.mfc.phoenix.capabilities.model.MfpCapabilities;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.obvovan.mfc.phoenix.fax.FaxFeed;
import com.obvovan.mfc.phoenix.serio.AuthorizationHeader;
import com.obvovan.mfc.phoenix.serio.DigestAuthHandler;
import com.obvovan.mfc.phoenix.serio.SerioSession;
import com.obvovan.mfc.phoenix.vcards.BaseResponse;
import com.obvovan.mfc.phoenix.vcards.MibResult;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.obvovan.mfc.phoenix.vcards.Responses;
import com.obvovan.mfc.phoenix.vcards.Vcards;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.xml.XmlHttpContent;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.testing.json.MockJsonFactory;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.XmlObjectParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The Client will communicate with Phoenix Node service
 */
public class PhoenixClient extends SerioSession {

  public static final Capabilities NULL_CAPABILITIES = new NullCapabilities();

  // capabilities
  private MfpCapabilities cachedCapabilities = null;
  /**
   * Field initializers run after the SerioSession constructor returns, so each factory uses the
   * transport it set; each binds one namespace dictionary so parseAs maps that resource's XML.
   */
  private final HttpRequestFactory capabilitiesFactory = xmlRequestFactory(transport, MfpCapabilities.NAMESPACE_DICTIONARY);
  private final HttpRequestFactory vcardsFactory = xmlRequestFactory(transport, Vcards.NAMESPACE_DICTIONARY);
  /**
   * Used for the fax feed PUT, whose reply is parsed as Responses rather than FaxFeed.
   */
  private final HttpRequestFactory responsesFactory = xmlRequestFactory(transport, Responses.NAMESPACE_DICTIONARY);

  /**
   * Shared by the fax index GET and the fax image GET.
   */
  private final HttpRequestFactory faxFactory = xmlRequestFactory(transport, FaxFeed.NAMESPACE_DICTIONARY);
  /**
   * Only postMibValue uses this factory in this class.
   */
  private final HttpRequestFactory jsonFactory = jsonRequestFactory(transport);

  /**
   * Hands a null transport on to SerioSession.
   */
  public PhoenixClient(SerioSession.PhoenixConfig config) {
    this(config, null);
  }

  /**
   * Node name and user agent are set on the given config, or on a new SimplePhoenixConfig when cf
   * is null, before it is passed on.
   */
  public PhoenixClient(String deviceId, String userAgent, SerioSession.SimplePhoenixConfig cf, HttpTransport t) {
    this((cf == null ? new SimplePhoenixConfig() : cf)
        .setNodeName(deviceId)
        .setUserAgent(userAgent),
        t);
  }

  public PhoenixClient(PhoenixConfig config, HttpTransport t) {
    super(config, t);
  }

  /**
   * Each URL helper returns a new GenericUrl, so the query parameters a worker sets never carry
   * over into another request.
   */
  private final GenericUrl capabilitiesUrl() {
    return new GenericUrl(getBaseUrl() + "/capabilities");
  }

  private final GenericUrl deviceInfoUrl(){
    // The query is fixed to the copy capability source.
    return new GenericUrl(getBaseUrl() + "/device_info?src=capability&name=copy");
  }

  private final GenericUrl faxImagesUrl() {
    return new GenericUrl(getBaseUrl() + "/faxes/rx/images");
  }

  private final GenericUrl faxIndexUrl() {
    return new GenericUrl(getBaseUrl() + "/faxes/rx/index");
  }

  private final GenericUrl mibUrl() {
    return new GenericUrl(getBaseUrl() + "/mib");
  }
  private final GenericUrl dialsUrl() {
    return new GenericUrl(getBaseUrl() + "/address_book/dials");
  }
  private final GenericUrl groupsUrl() {
    return new GenericUrl(getBaseUrl() + "/address_book/groups");
  }
  /* internal HTTP Json handler */
  private HttpRequestFactory jsonRequestFactory(final HttpTransport t) {
    // The initializer runs for each request built, so paused and config are read per request and
    // later changes apply to the next call.
    return t.createRequestFactory(new HttpRequestInitializer() {
      @Override
      public void initialize(HttpRequest request) {
        // Responses are parsed as JSON with a 60 second read timeout.
        request.setParser(new JsonObjectParser(new MockJsonFactory()));
        request.setReadTimeout(60000);
        // A paused session gets one retry; otherwise three.
        if(paused) {
          request.setNumberOfRetries(1);
        }else {
          request.setNumberOfRetries(3);
        }
        // Without a config or with an empty username or password, no unsuccessful-response handler
        // is set and a digest challenge goes unanswered.
        if (config == null ||
            AuthorizationHeader.isEmpty(config.getPhoenixUsername()) ||
            AuthorizationHeader.isEmpty(config.getPhoenixPassword())) return;
        request.setUnsuccessfulResponseHandler(new DigestAuthHandler(
            config.getPhoenixUsername(), config.getPhoenixPassword()
        ));
      }
    });
  }

  /* internal HTTP handler */
  private HttpRequestFactory xmlRequestFactory(final HttpTransport t,
                                               final XmlNamespaceDictionary namespaceDictionary) {
    // Unlike the JSON factory, this also sets Accept, Accept-Encoding and User-Agent headers and
    // retries on I/O errors during execute.
    return t.createRequestFactory(new HttpRequestInitializer() {
      @Override
      public void initialize(HttpRequest request) {
        request.setParser(new XmlObjectParser(namespaceDictionary));
        HttpHeaders headers = request.getHeaders();
        headers.setAccept("*/*; q=0.5");
        headers.setAcceptEncoding("gzip, deflate");
        headers.setUserAgent(getUserAgent());
        request.setReadTimeout(60000);
        if(paused) {
          request.setNumberOfRetries(1);
        }else {
          request.setNumberOfRetries(3);
        }
        // An I/O failure during execute is retried, up to the retry count set above.
        request.setRetryOnExecuteIOException(true);
        if (config == null ||
            AuthorizationHeader.isEmpty(config.getPhoenixUsername()) ||
            AuthorizationHeader.isEmpty(config.getPhoenixPassword())) return;
        request.setUnsuccessfulResponseHandler(new DigestAuthHandler(
            config.getPhoenixUsername(), config.getPhoenixPassword()
        ));
      }
    });
  }

  private String getBaseUrl(){
    return String.format(getUrlScheme() + "%s/phoenix", config.getPhoenixNodeName());
  }

  public FaxFeed getFaxFeed() throws IOException {
    waitPoller();
    return fetchFaxFeed();
  }

  public void writeFaxImage(OutputStream os, FaxEntry entry) throws IOException {
    waitPoller();
    streamFaxImage(os, entry);
  }

  /**
   * Check Capabilities in local cache or fetch
   * @return capabilities on success
   * @throws IOException
   */
  public synchronized Capabilities getCapabilities() throws IOException {
    // The method is synchronized and its lock is reentrant, so a cache miss calls
    // fetchCapabilities while the lock is still held and two threads cannot fetch at once.
    Capabilities local = cachedCapabilities;
    return local == null
        ? fetchCapabilities()
        : local;
  }

  /**
   * Fetch capabilities (bypass local cache)
   * @return capabilities on success
   * @throws IOException
   */
  public synchronized Capabilities fetchCapabilities() throws IOException {
    HttpResponse resp = null;
    try {
      resp = executeGet(capabilitiesFactory, PhoenixClient.this.capabilitiesUrl());
      MfpCapabilities result = resp.parseAs(MfpCapabilities.class);
      // If the result reports failure, an exception is thrown before the cache is written, so the
      // old cached value is kept.
      if (!result.isSuccess()) {
        throw new PhoenixIOException("capabilities result error");
      }
      // Constraints are applied before caching, so getCapabilities always returns the constrained
      // object.
      ConstrainedHelper.applyConstraints(result);
      cachedCapabilities = result;
      return result;
    } catch (NullPointerException npe){
      String message = "parse error \n" + npe.toString();
      throw new PhoenixIOException(message);
    } catch (IllegalArgumentException e) {
      throw new PhoenixIOException("maybe wrong response format", e);
    } finally {
      // release gets null here when executeGet itself threw.
      release(resp);
    }
  }

  public Vcards getPhoneBook(PhoneBookType type) throws IOException {
    waitPoller();
    return fetchPhoneBook(type);
  }

  /**
   * Returns the status code that postMibValue gets from the device, not a success flag.
   */
  public int setMibValue(String key, Object value) throws IOException {
    waitPoller();
    return postMibValue(key, value);
  }

  public synchronized PhoenixClient getClient() {
    return this;
  }

  /**
   * The next getCapabilities call fetches again.
   */
  public synchronized void clearCapabilities() {
    cachedCapabilities = null;
  }

  /**
   * Opens a session that stays open until unlock, so several requests run in one session.
   */
  public synchronized void lock() throws IOException {
    // The true argument is passed on to the inherited session handling; unlock passes true to
    // closeSession.
    createSession(true);
  }

  public synchronized void unlock() {
    closeSession(true);
  }

  /**
   * Fetch fax feed resource
   * @return FaxFeed object
   * @throws IOException
   */
  public synchronized FaxFeed fetchFaxFeed() throws IOException {
    // Called before the try block, so a failure here throws before release is reached.
    final int sessionId = requireSessionId();
    HttpResponse resp = null;
    try {
      GenericUrl url = faxIndexUrl();
      url.set("session_id", String.valueOf(sessionId));
      resp = executeGet(faxFactory, url);
      return resp.parseAs(FaxFeed.class);
    } catch (IllegalArgumentException e) {
      throw new PhoenixIOException("maybe wrong response format", e);
    } finally {
      release(resp);
    }
  }

  public Responses updateFaxFeed(FaxFeed feed) throws IOException {
    waitPoller();
    return postFaxFeed(feed);
  }
  /**
   * Send fax feed to server
   * @param feed FaxFeed object to send
   * @return Responses object as result
   * @throws IOException
   */
  public synchronized Responses postFaxFeed(FaxFeed feed) throws IOException {
    final int sessionId = requireSessionId();
    HttpResponse resp = null;
    try {
      GenericUrl url = faxIndexUrl();
      url.set("session_id", String.valueOf(sessionId));
      // The feed is written as a "feed" root element with the fax namespace dictionary.
      XmlHttpContent httpContent = new XmlHttpContent(FaxFeed.NAMESPACE_DICTIONARY, "feed", feed);
      resp = executePut(responsesFactory, url, httpContent);
      return resp.parseAs(Responses.class);
    } catch (IllegalArgumentException e) {
      throw new PhoenixIOException("maybe wrong response format", e);
    } finally {
      release(resp);
    }
  }

  private synchronized void streamFaxImage(OutputStream os, FaxEntry entry) throws IOException {
    // These checks sit outside the try, so IllegalArgumentException here is not wrapped into
    // PhoenixIOException.
    if (os == null || entry == null) {
      throw new IllegalArgumentException("args=null");
    }
    final String imageRef = entry.getImageId();
    if (imageRef == null) {
      throw new PhoenixIOException("FaxEntry#getImageId()=null");
    }
    final int sessionId = requireSessionId();
    HttpResponse resp = null;
    try {
      GenericUrl url = faxImagesUrl();
      url.set("session_id", String.valueOf(sessionId));
      url.set("image_id", imageRef);
      resp = executeGet(faxFactory, url);
      String cont = resp.getContentType();
      // The content type must equal image/tiff, ignoring case; a value with parameters such as
      // "image/tiff; x=1" is rejected.
      if (cont == null || !cont.equalsIgnoreCase("image/tiff")) {
        String message = "wrong content type=" + (cont == null ? "null" : cont);
        throw new PhoenixIOException(message);
      }
      InputStream is = resp.getContent();
      // Copies in 10 KiB chunks until read returns -1, skipping zero-length reads; os is neither
      // flushed nor closed, so the caller keeps ownership.
      byte[] junk = new byte[1024 * 10];
      for (; ; ) {
        int len = is.read(junk);
        if (len < 0) break;
        if (len > 0) os.write(junk, 0, len);
      }
    } catch (IllegalArgumentException e) {
      throw new PhoenixIOException("maybe wrong response format", e);
    } finally {
      release(resp);
    }
  }

  private synchronized Vcards fetchPhoneBook(PhoneBookType type) throws IOException {
    if (type == null) {
      throw new IllegalArgumentException("args=null");
    }
    final int sessionId = requireSessionId();
    HttpResponse resp = null;
    try {
      GenericUrl res = null;

      // The group flag picks the groups resource; otherwise dials.
      if (type.isGroup())
        res = groupsUrl();
      else
        res = dialsUrl();

      res.set("session_id", String.valueOf(sessionId));
      // Type and name are added only when set, so a type with neither sends only session_id.
      if (type.getType() != null) res.set("type", type.getType());
      if (type.getName() != null) res.set("name", type.getName());

      resp = executeGet(vcardsFactory, res);
      Vcards index = resp.parseAs(Vcards.class);
      // The requested type is stored on the result so callers can tell which book it came from.
      index.setPhoneBookType(type);
      return index;
    } catch (IllegalArgumentException e) {
      throw new PhoenixIOException("maybe wrong response format", e);
    } finally {
      release(resp);
    }
  }

  private synchronized int postMibValue(String key, Object value) throws IOException {
    // An empty key returns the other-error code without any request; a null key throws
    // NullPointerException at isEmpty.
    if (key.isEmpty()) return MibResult.MibResultStatus.MIB_STSCODE_OTHER_ERROR.value();
    HttpResponse resp = null;
    try {
      GenericUrl res = mibUrl();

      // The body has the form {"request":[{...}]}; for key "k1" and value 5 it is
      // {"request":[{"key":"k1","int_value":5}]}.
      Map<String, Object> jsonRoot = new HashMap<String, Object>();
      Map<String, Object> directRequest = new HashMap<String, Object>();
      directRequest.put("key", key);

      // Only String and Integer values are sent; any other type, including null, returns the
      // other-error code with no request.
      if( value instanceof String )
        directRequest.put("string_value", value);
      else if( value instanceof Integer )
        directRequest.put("int_value", value);
      else
        return MibResult.MibResultStatus.MIB_STSCODE_OTHER_ERROR.value();

      jsonRoot.put("request", Collections.singletonList(directRequest));

      Gson gson = new Gson();

      resp = executePost(jsonFactory,res,ByteArrayContent.fromString("application/json",gson.toJson(jsonRoot)));

      // A TypeToken subclass keeps the generic type, so Gson builds MibResult items instead of
      // maps.
      Type resultMibType = new TypeToken<BaseResponse<MibResult>>(){}.getType();
      // The body is read as a string and parsed by Gson, not by the request's own JSON parser.
      BaseResponse<MibResult> rsp = gson.fromJson(resp.parseAsString(), resultMibType);

      if(rsp==null || rsp.getResponse()==null)
        return MibResult.MibResultStatus.MIB_STSCODE_OTHER_ERROR.value();

      // The first result whose key equals the sent key, ignoring case, gives the status; results
      // with empty keys are skipped, and no match returns the other-error code.
      for(MibResult rslt :rsp.getResponse()) {

        if(rslt.getKey().isEmpty()||!rslt.getKey().equalsIgnoreCase(key))
          continue;

        return rslt.getStatus();
      }

      return MibResult.MibResultStatus.MIB_STSCODE_OTHER_ERROR.value();
    } catch (IllegalArgumentException e) {
      throw new PhoenixIOException("maybe wrong response format", e);
    } finally {
      release(resp);
    }
  }

  public synchronized String saveRemoteCopyCapabilities(File path) throws IOException {

    HttpResponse resp = null;
    try {
      // The capabilities factory supplies headers, retries and authentication only; the body is
      // never parsed.
      resp = executeGet(capabilitiesFactory, PhoenixClient.this.deviceInfoUrl());

      InputStream in = resp.getContent();
      int read;
      byte [] bytes = new byte [8192];

      // The body is written to RemoteCopyCapability.xml inside the given directory, replacing any
      // existing file, and its absolute path is returned.
      File file = new File(path,"RemoteCopyCapability.xml");
      FileOutputStream fileOut = new FileOutputStream(file);
      while((read = in.read(bytes))!=-1){
        fileOut.write(bytes,0,read);
      }
      fileOut.close();
      in.close();
      return file.getAbsolutePath();
    } catch (NullPointerException npe){
      String message = "parse error \n" + npe.toString();
      throw new PhoenixIOException(message);
    } catch (IllegalArgumentException e) {
      throw new PhoenixIOException("maybe wrong response format", e);
    } finally {
      release(resp);
    }
  }
}
