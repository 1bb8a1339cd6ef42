/*
 * Talks to a device's phoenix HTTP endpoints under a configured node name: it reads the model
 * capabilities and caches them, saves the copy capability XML to a file, reads and marks the
 * received-fax index, streams fax images, and reads, adds, updates and deletes address-book
 * entries. Each request factory gives its requests an XML parser for one namespace dictionary,
 * common headers, a timeout, retries and, when credentials are set, a digest auth handler. The fax
 * and phone-book public methods first call dispatchWhenFetchIntervalComming and then a
 * synchronized doExecute method. That method gets a session id, builds a fresh URL with session_id
 * and filters, sends the request, parses the reply and disconnects in a finally block.
 */
package com.obvovan.mfc.phoenix;

import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.mfc.phoenix.capabilities.model.MfpCapabilities;
import com.obvovan.mfc.phoenix.capabilities.types.Constrained;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.obvovan.mfc.phoenix.fax.FaxFeed;
import com.obvovan.mfc.phoenix.serio.AuthDigestResponseHandler;
import com.obvovan.mfc.phoenix.serio.AuthorizationHeader;
import com.obvovan.mfc.phoenix.serio.SerioControl;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.obvovan.mfc.phoenix.vcards.Response;
import com.obvovan.mfc.phoenix.vcards.Responses;
import com.obvovan.mfc.phoenix.vcards.Vcard;
import com.obvovan.mfc.phoenix.vcards.Vcards;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.xml.XmlHttpContent;
import com.google.api.client.util.Data;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.XmlObjectParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Phoenix通信ハンドラ
 * <p>
 * 機能情報、FAX受信フィード・画像、電話帳の取得と更新を行います。
 * </p>
 */
public class PhoenixControl extends SerioControl {

    /**
     * The prefix is joined to the format string before formatting, so for prefix P and node name N
     * the result is P + N + "/phoenix".
     */
    private String URI_BASE() throws IOException {
        return String.format(getHTTP_PREFIX() + "%s/phoenix", config.getPhoenixNodeName());
    }

    /**
     * Each URL method builds a new GenericUrl on every call, so callers can add query parameters
     * such as session_id without affecting later requests.
     */
    private final GenericUrl URL_CAPABILITIES() throws IOException {
        return new GenericUrl(URI_BASE() + "/capabilities");
    }

    /**
     * Device info URL used to retrieve the printer's copy capability.
     *
     * <pre>
     *            Request
     *            GET /phoenix/device_info?src=capability&name=copy
     * </pre>
     *
     * @return
     * @throws IOException
     */
    private final GenericUrl URL_COPY_CAPABILITIES() throws IOException {
        // The query string is part of the literal, so GenericUrl parses src and name into its
        // parameters and later set calls add to them.
        return new GenericUrl(URI_BASE() + "/device_info?src=capability&name=copy");
    }

    private final GenericUrl URL_STATUSES() throws IOException {
        return new GenericUrl(URI_BASE() + "/statuses");
    }

    /**
     * Add, update and delete send PB_MODE_STRICT as the "mode" query parameter; reads send no
     * mode.
     */
    public static final String PB_MODE_STRICT = "strict";
    public static final String PB_MODE_LOOSE = "loose";

    private final GenericUrl URL_PB_DIALS() throws IOException {
        return new GenericUrl(URI_BASE() + "/address_book/dials");
    }

    /**
     * Group
     */
    private final GenericUrl URL_PB_GROUPS() throws IOException {
        return new GenericUrl(URI_BASE() + "/address_book/groups");
    }

    private final GenericUrl URL_FAX_RX_INDEX() throws IOException {
        return new GenericUrl(URI_BASE() + "/faxes/rx/index");
    }

    private final GenericUrl URL_FAX_RX_IMAGES() throws IOException {
        return new GenericUrl(URI_BASE() + "/faxes/rx/images");
    }

    /**
     * Cached capabilities: null until executeGetMfpCapabilities succeeds, and set back to null by
     * invalidateMfpCapabilities.
     */
    private MfpCapabilities mCap = null;
    /**
     * Created once when the class loads and shared by every instance.
     */
    public static final Capabilities NULL_CAPS = new NullCapabilities();

    /**
     * Field initializers run after super(config, transport) returns, so these factories use the
     * transport the superclass holds at that point; one factory exists per namespace dictionary.
     */
    private final HttpRequestFactory capsFactory = createMyRequestFactory(transport,
            MfpCapabilities.NAMESPACE_DICTIONARY);

    private final HttpRequestFactory vcardFactory = createMyRequestFactory(transport,
            Vcards.NAMESPACE_DICTIONARY);

    /**
     * Used for every write (fax feed update and phone-book add, update, delete), because those
     * replies are parsed as Responses.
     */
    private final HttpRequestFactory responsesFactory = createMyRequestFactory(transport,
            Responses.NAMESPACE_DICTIONARY);

    private final HttpRequestFactory faxFactory = createMyRequestFactory(transport, FaxFeed.NAMESPACE_DICTIONARY);

    /**
     * Phoenix通信ハンドラを作成します
     *
     * @param config
     */
    public PhoenixControl(ConfigInterface config, HttpTransport transport) {
        // The delegating constructors pass a null transport here; how that is handled is decided
        // by SerioControl.
        super(config, transport);
    }

    public PhoenixControl(String phoenixNodeName, String userAgent) {
        // A fresh Config gets the node name and user agent from the chained setters, and the
        // result is passed on with a null transport.
        this(new Config()//
                        .setNodeName(phoenixNodeName)//
                        .setUA(userAgent)//
                , null);
    }

    /**
     * Phoenix通信ハンドラを作成します<br>
     * configはnullで構いません。
     *
     */
    public PhoenixControl(String phoenixNodeName, String userAgent, Config config) {
        // A null config is replaced by a new Config; the node name and user agent are then applied
        // through the chained setters.
        this(//
                (config == null ? new Config() : config)//
                        .setNodeName(phoenixNodeName)//
                        .setUA(userAgent)//
                , null);
    }

    /**
     * Phoenix通信ハンドラを作成します<br>
     * configはnullで構いません。
     *
     */
    public PhoenixControl(String phoenixNodeName, String userAgent, Config config, HttpTransport transport) {
        // Same as the three-argument form, but the caller's transport is passed through instead of
        // null.
        this(//
                (config == null ? new Config() : config)//
                        .setNodeName(phoenixNodeName)//
                        .setUA(userAgent)//
                , transport);
    }

    /**
     * Phoenix通信ハンドラを作成します
     *
     * @param config
     */
    public PhoenixControl(ConfigInterface config) {
        // The cast picks the (ConfigInterface, HttpTransport) constructor; a bare null would be
        // ambiguous with the (String, String) constructor.
        this(config, (HttpTransport) null);
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }


    /**
     * 指定の名前空間でXMLを解析するリクエストファクトリを作成します
     *
     * @param transport
     * @return
     */
    private HttpRequestFactory createMyRequestFactory(HttpTransport transport,
                                                      final XmlNamespaceDictionary namespaceDictionary) {
        // The initializer runs for each request the factory builds, so the user agent, credentials
        // and isAuthPublic are read at request time, not when the factory is created.
        return transport.createRequestFactory(new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
                request.setParser(new XmlObjectParser(namespaceDictionary));
                HttpHeaders headers = request.getHeaders();
                headers.setAccept("*/*; q=0.5");
                headers.setAcceptEncoding("gzip, deflate");
                headers.setUserAgent(PhoenixControl.this.getUA());
                // 60 * 1000 = 60000 milliseconds, a 60 second read timeout.
                request.setReadTimeout(60 * 1000);

                // One retry when isAuthPublic is true, three otherwise.
                if (isAuthPublic) {
                    request.setNumberOfRetries(1);
                } else {
                    request.setNumberOfRetries(3);
                }

                // The same retry count also covers IOExceptions thrown while a request executes,
                // not only unsuccessful responses.
                request.setRetryOnExecuteIOException(true);

                // The digest handler is installed only if config is non-null and both username and
                // password are non-empty by AuthorizationHeader.isEmpty; otherwise no
                // unsuccessful-response handler is set here.
                if (PhoenixControl.this.config != null
                        && !AuthorizationHeader.isEmpty(PhoenixControl.this.config.getPhoenixUsername())
                        && !AuthorizationHeader.isEmpty(PhoenixControl.this.config.getPhoenixPassword())) {
                    request.setUnsuccessfulResponseHandler(new AuthDigestResponseHandler(PhoenixControl.this.config
                            .getPhoenixUsername(), PhoenixControl.this.config.getPhoenixPassword()));
                }
            }
        });
    }

    /**
     * @return
     * @throws IOException
     */
    public synchronized PhoenixControl init() throws IOException {
        // Does no setup; returning this lets a caller chain it after construction.
        return this;
    }

    public synchronized Capabilities getMfpCapabilities(Capabilities initCap) {
        // On an IOException the caller's initCap is returned as given, possibly null, and nothing
        // is cached.
        try {
            return getMfpCapabilities();
        } catch (IOException e) {
            return initCap;
        }
    }

    /**
     * 接続先の機種能力を取得します。
     *
     * @return
     * @throws IOException
     */
    public synchronized Capabilities getMfpCapabilities() throws IOException {
        // Only a successful fetch fills mCap, so after a failure the next call requests the
        // capabilities again.
        if (mCap == null) {
            return executeGetMfpCapabilities();
        } else {
            return mCap;
        }
    }

    public synchronized void invalidateMfpCapabilities() {
        // The next getMfpCapabilities call will fetch from the device again.
        mCap = null;
    }

    /**
     * 接続先の機種能力を、指定した制約ノードを除いて取得します。
     *
     * @param removeSet
     * @return
     * @throws IOException
     */
    public synchronized Capabilities getMfpCapabilities(Constrained[] removeSet) throws IOException {
        // Data.clone makes a deep copy, so removing nodes leaves the cached mCap intact; the cast
        // holds because both paths of getMfpCapabilities return an MfpCapabilities.
        MfpCapabilities remaining = Data.clone((MfpCapabilities) getMfpCapabilities());
        List<String> xpaths = new ArrayList<String>();
        // Each Constrained's toString is used as the xpath to remove; an empty array yields an
        // unmodified copy, and a null array throws NullPointerException.
        for (Constrained c : removeSet) {
            xpaths.add(c.toString());
        }
        try {
            ConstrainedHelper.removeConstrainedNodes(remaining, xpaths);
        } catch (ConstrainedHelper.IllegalFormatException e) {
            // A structure ConstrainedHelper cannot handle is reported as a PhoenixIOException that
            // keeps the original cause.
            throw new PhoenixIOException("parse error. unsupported structures", e);
        }
        return remaining;
    }

    /**
     * 機種能力を取得します
     *
     * @return
     */
    public synchronized Capabilities executeGetMfpCapabilities() throws IOException {

        HttpResponse response = null;
        try {
            response = exeucteGet(capsFactory, URL_CAPABILITIES());

            MfpCapabilities caps = response.parseAs(MfpCapabilities.class);
            // A reply that parses but reports failure is rejected before caching, so mCap keeps
            // its previous value.
            if (!caps.isSuccess()) {
                throw new PhoenixIOException("capabilities result error");
            }

            //親→子参照関係を確立します
            ConstrainedHelper.applyConstraints(caps);
            // The assignment caches and returns the same object, so later calls see the linked
            // parent-child structure.
            return mCap = caps;

        } catch (NullPointerException e) {
            // A NullPointerException while parsing or linking is turned into a PhoenixIOException
            // carrying only its text, while IllegalArgumentException keeps its cause.
            throw new PhoenixIOException("parse error \n" + e.toString());
        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            // Runs on success and on every exception, so the response is released either way.
            safeDisconnect(response);
        }
    }


    /**
     * Retrieve printer Copy Capability.
     * <pre>
     *  input : File
     *  Returns saved file path (path + filename)
     * </pre>
     *
     * @param inspectFolder
     * @return
     * @throws IOException
     */
    public synchronized String executeGetCopyCapabilities(File inspectFolder) throws IOException {

        HttpResponse response = null;
        try {
            // Goes through capsFactory, but the body is copied as raw bytes and never parsed.
            response = exeucteGet(capsFactory, URL_COPY_CAPABILITIES());
            InputStream is = response.getContent();
            // The file name is fixed, so each call overwrites RemoteCopyCapability.xml in
            // inspectFolder; the absolute path of that file is returned.
            File capFile = new File(inspectFolder, "RemoteCopyCapability.xml");
            FileOutputStream fos = new FileOutputStream(capFile);
            // Copies in 8192-byte chunks until read returns -1.
            byte[] buf = new byte[8192];
            int i;
            while ((i = is.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            fos.close();
            is.close();
            return capFile.getAbsolutePath();
        } catch (NullPointerException e) {
            throw new PhoenixIOException("parse error \n" + e.toString());
        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * FAXフィードを取得します。
     *
     * @return
     * @throws IOException
     */
    public FaxFeed executeGetFaxFeed() throws IOException {
        // dispatchWhenFetchIntervalComming runs outside the object lock; the lock is taken only by
        // the synchronized doExecute method that follows.
        dispatchWhenFetchIntervalComming();
        return doExecuteGetFaxFeed();
    }


    public synchronized FaxFeed doExecuteGetFaxFeed() throws IOException {
        // The session id is obtained before the try, so if it throws there is no response to
        // disconnect.
        int sessionId = getSessionIdOrException();
        HttpResponse response = null;
        try {
            GenericUrl idx = URL_FAX_RX_INDEX();
            idx.set("session_id", String.valueOf(sessionId));

            response = exeucteGet(faxFactory, idx);

            // faxFactory's parser maps the XML onto FaxFeed with FaxFeed.NAMESPACE_DICTIONARY.
            return response.parseAs(FaxFeed.class);

        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * 既読状態フィードをサーバ側に反映させます
     *
     * @param updated 既読状態を明記したフィード
     * @throws IOException
     */
    public Responses executeUpdateFaxFeed(FaxFeed updated) throws IOException {
        dispatchWhenFetchIntervalComming();
        return doExecuteUpdateFaxFeed(updated);
    }

    public synchronized Responses doExecuteUpdateFaxFeed(FaxFeed updated) throws IOException {
        HttpResponse response = null;
        int sessionId = getSessionIdOrException();

        try {
            GenericUrl idx = URL_FAX_RX_INDEX();
            idx.set("session_id", String.valueOf(sessionId));
            // The feed is sent as XML under a "feed" root element; the reply is parsed as
            // Responses, which is why responsesFactory is used.
            XmlHttpContent fp = new XmlHttpContent(FaxFeed.NAMESPACE_DICTIONARY, "feed", updated);
            response = exeuctePut(responsesFactory, idx, fp);
            return response.parseAs(Responses.class);
        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

    public void executeGetFaxImage(OutputStream os, FaxEntry fe) throws IOException {
        dispatchWhenFetchIntervalComming();
        doExecuteGetFaxImage(os, fe);
    }

    private synchronized void doExecuteGetFaxImage(OutputStream os, FaxEntry fe) throws IOException {
        // Thrown outside the try, so this IllegalArgumentException is not rewrapped as a
        // PhoenixIOException, and no request is made.
        if (os == null || fe == null) {
            throw new IllegalArgumentException("args=null");
        }
        String imgId = fe.getImageId();

        // Checked before the session id is requested, so a missing image id costs no network call.
        if (imgId == null) {
            throw new PhoenixIOException("FaxEntry#getImageId()=null");
        }

        HttpResponse response = null;
        int sessionId = getSessionIdOrException();
        try {
            GenericUrl idx = URL_FAX_RX_IMAGES();
            idx.set("session_id", String.valueOf(sessionId));
            idx.set("image_id", imgId);

            response = exeucteGet(faxFactory, idx);

            //コンテントタイプがimage/tiffなら転送する
            String ct = response.getContentType();
            // The match is exact apart from letter case, so a value with parameters such as
            // "image/tiff; x=y" is rejected too.
            if (ct == null || !ct.equalsIgnoreCase("image/tiff")) {
                throw new PhoenixIOException("wrong content type=" + (ct == null ? "null" : ct));
            }
            InputStream is = response.getContent();

            // Copies in 10240-byte chunks; zero-length reads are skipped and the loop stops at -1.
            // The output stream is left open for the caller.
            byte[] buf = new byte[10240];
            int read;

            while ((read = is.read(buf)) >= 0) {
                if (read > 0) {
                    os.write(buf, 0, read);
                }
            }
            //読み切った時点で終了

        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * 電話帳を取得します。
     *
     * @param what 種別とフィルター条件
     * @return
     * @throws IOException
     */

    public Vcards executeGetPhoneBook(PhoneBookType what) throws IOException {
        dispatchWhenFetchIntervalComming();
        return doExecuteGetPhoneBook(what);
    }


    private synchronized Vcards doExecuteGetPhoneBook(PhoneBookType pbt) throws IOException {
        // Thrown before the session id or any request, and not rewrapped.
        if (pbt == null) {
            throw new IllegalArgumentException("args=null");
        }

        HttpResponse response = null;
        int sessionId = getSessionIdOrException();
        try {
            GenericUrl idx;
            // A group request goes to the groups endpoint; any other request goes to dials.
            if (pbt.isGroup()) {
                idx = URL_PB_GROUPS();
            } else {
                idx = URL_PB_DIALS();
            }
            idx.set("session_id", String.valueOf(sessionId));

            //モードは取得に関しては何もつけない
            if (pbt.getType() != null) {
                idx.set("type", pbt.getType());
            }
            if (pbt.getName() != null) {
                idx.set("name", pbt.getName());
            }

            response = exeucteGet(vcardFactory, idx);
            Vcards vcards = response.parseAs(Vcards.class);
            //Typeだけはこちらでセット
            vcards.setPhoneBookType(pbt);
            return vcards;

        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * 電話帳にアドレスを追加します。
     *
     * @param vcards
     * @return
     * @throws IOException
     */
    public Responses executeAddPhoneBook(Vcards vcards) throws IOException {
        dispatchWhenFetchIntervalComming();
        return doExecuteAddPhoneBook(vcards);
    }

    public synchronized Responses doExecuteAddPhoneBook(Vcards vcards) throws IOException {
        // An empty or null list returns an empty Responses without a session id or request; a null
        // vcards argument throws NullPointerException.
        if (vcards.getVcard() == null || vcards.getVcard().isEmpty()) {
            return new Responses();//空の場合は無視してよい
        }
        int sessionId = getSessionIdOrException();
        // The phone-book type must be set on vcards, usually by doExecuteGetPhoneBook; a null type
        // throws NullPointerException at isGroup.
        PhoneBookType pbt = vcards.getPhoneBookType();

        HttpResponse response = null;
        try {
            GenericUrl idx;
            if (pbt.isGroup()) {
                idx = URL_PB_GROUPS();
            } else {
                idx = URL_PB_DIALS();
            }
            idx.set("session_id", String.valueOf(sessionId));

            if (pbt.getType() != null) {
                idx.set("type", pbt.getType());
            }
            if (pbt.getName() != null) {
                idx.set("name", pbt.getName());
            }
            idx.set("mode", PB_MODE_STRICT);
            XmlHttpContent fp = new XmlHttpContent(Vcards.NAMESPACE_DICTIONARY, "vcards", vcards);
            // POST adds entries; update uses PUT and delete uses exeucteDelete on the same URL
            // shape.
            response = exeuctePost(responsesFactory, idx, fp);
            Responses res = response.parseAs(Responses.class);

            // Only status 100 triggers copying the new ids back; any other status is returned
            // without touching the vcards.
            if (res.getStatus() == 100) {
                updateVcardIds(vcards.getVcard(), res.getResponse());
            }

            return res;

        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * 成功した応答のIDを対応するvcardに設定します
     *
     * @param vcard
     * @param resps
     * @throws PhoenixIOException
     */
    private void updateVcardIds(List<Vcard> vcard, List<Response> resps) throws PhoenixIOException {
        // Pairs entries by index, so the i-th response must belong to the i-th vcard. For example,
        // three vcards with responses (success id 12, failure, success id -1) give only the first
        // vcard setId_2(12). A size mismatch throws, so the parsed Responses never reaches the
        // caller.
        if (vcard == null || resps == null) {
            throw new PhoenixIOException("execute result vcard or response =null");
        }
        if (vcard.size() != resps.size()) {
            throw new PhoenixIOException("execute result vcard.size(" + vcard.size() + " != response.size("
                    + resps.size() + ")");
        }
        for (int i = 0; i < vcard.size(); i++) {
            Response r = resps.get(i);
            if (r.isSuccess()) {
                int id = r.getId();
                if (id != -1) {
                    vcard.get(i).setId_2(id);
                }
            }
        }
    }

    /**
     * 電話帳のアドレス更新
     *
     * @param vcards
     * @return
     * @throws IOException
     */
    public Responses executeUpdatePhoneBook(Vcards vcards) throws IOException {
        dispatchWhenFetchIntervalComming();
        return doExecuteUpdatePhoneBook(vcards);
    }

    private synchronized Responses doExecuteUpdatePhoneBook(Vcards vcards) throws IOException {
        // Same URL and body as add, but sent as PUT, and returned ids are not copied back.
        if (vcards.getVcard() == null || vcards.getVcard().isEmpty()) {
            return new Responses();//空の場合は無視してよい
        }
        int sessionId = getSessionIdOrException();
        PhoneBookType pbt = vcards.getPhoneBookType();

        HttpResponse response = null;
        try {
            GenericUrl idx;
            if (pbt.isGroup()) {
                idx = URL_PB_GROUPS();
            } else {
                idx = URL_PB_DIALS();
            }
            idx.set("session_id", String.valueOf(sessionId));

            if (pbt.getType() != null) {
                idx.set("type", pbt.getType());
            }
            if (pbt.getName() != null) {
                idx.set("name", pbt.getName());
            }
            idx.set("mode", PB_MODE_STRICT);
            XmlHttpContent fp = new XmlHttpContent(Vcards.NAMESPACE_DICTIONARY, "vcards", vcards);
            response = exeuctePut(responsesFactory, idx, fp);
            return response.parseAs(Responses.class);

        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * 電話帳のアドレス削除
     *
     * @param vcards
     * @return
     * @throws IOException
     */
    public Responses executeDeletePhoneBook(Vcards vcards) throws IOException {
        dispatchWhenFetchIntervalComming();
        return doExecuteDeletePhoneBook(vcards);
    }

    private synchronized Responses doExecuteDeletePhoneBook(Vcards vcards) throws IOException {
        // Same empty-list rule as add; the entries are sent as an XML body with the delete
        // request.
        if (vcards.getVcard() == null || vcards.getVcard().isEmpty()) {
            return new Responses();//空の場合は無視してよい
        }
        int sessionId = getSessionIdOrException();
        PhoneBookType pbt = vcards.getPhoneBookType();

        HttpResponse response = null;
        try {
            GenericUrl idx;
            if (pbt.isGroup()) {
                idx = URL_PB_GROUPS();
            } else {
                idx = URL_PB_DIALS();
            }
            idx.set("session_id", String.valueOf(sessionId));

            if (pbt.getType() != null) {
                idx.set("type", pbt.getType());
            }
            if (pbt.getName() != null) {
                idx.set("name", pbt.getName());
            }
            idx.set("mode", PB_MODE_STRICT);
            XmlHttpContent fp = new XmlHttpContent(Vcards.NAMESPACE_DICTIONARY, "vcards", vcards);
            response = exeucteDelete(responsesFactory, idx, fp);
            return response.parseAs(Responses.class);

        } catch (IllegalArgumentException e) {
            throw new PhoenixIOException("maybe wrong response format", e);
        } finally {
            safeDisconnect(response);
        }
    }

}
