/*
 * Drives a device's HTTP "serio_smp" interface. It creates a numbered session, registers copy,
 * scan-and-send and device-status commands and their sub-commands against it, cancels commands,
 * fetches events from multipart responses, and deletes the session again. Every endpoint URL is
 * rebuilt per call from the static scheme prefix and the config's node name. Both request
 * factories share one transport; the IO-job factory is the session factory itself. createSession
 * must succeed before any execute method, which otherwise throws SESSION_NOT_FOUND_EXCEPTION, and
 * shutdown deletes any live session on a background thread before closing the transport and
 * notifying the listener.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.capabilities.SerioCapabilities;
import com.obvovan.mfc.phoenix.http.apache.patched.MultipartContent;
import com.obvovan.mfc.phoenix.http.apache.patched.PhoenixDefaultHttpClient;
import com.obvovan.mfc.phoenix.serio.cmd.IoContinue;
import com.obvovan.mfc.phoenix.serio.cmd.IoCopy;
import com.obvovan.mfc.phoenix.serio.cmd.IoScanAndSend;
import com.obvovan.mfc.phoenix.serio.cmd.NotifyDevStatus;
import com.obvovan.mfc.phoenix.serio.event.SerioEventException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.xml.XmlHttpContent;
import com.google.api.client.xml.XmlObjectParser;

import apache.transport.MultipartPart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class SerioControl extends HttpControl {

    /**
     * Source of settings that is read again on every URL build and request initialization, so
     * changes apply to the next request; an IOException from getPhoenixNodeName propagates out of
     * every URL builder.
     */
    public interface ConfigInterface {
        String getPhoenixUsername();
        String getPhoenixPassword();
        String getPhoenixNodeName() throws IOException;
        String getPhoenixUA();

    }

    /**
     * Mutable holder whose setters return this so calls can be chained; the public fields can also
     * be assigned directly, and its getPhoenixNodeName never throws.
     */
    public static class Config implements ConfigInterface {
        public String username;
        public String password;
        public String nodeName;
        public String UA;

        public String getPhoenixUsername() {
            return username;
        }

        public String getPhoenixPassword() {
            return password;
        }

        public String getPhoenixNodeName() {
            return nodeName;
        }

        public String getPhoenixUA() { return UA; }

        public Config setUsername(String username) {
            this.username = username;
            return this;
        }

        public Config setPassword(String password) {
            this.password = password;
            return this;
        }

        public Config setNodeName(String nodeName) {
            this.nodeName = nodeName;
            return this;
        }

        public Config setUA(String UA) {
            this.UA = UA;
            return this;
        }
    }

    /**
     * Sent as the Accept header on every request from both factories, next to the gzip/deflate
     * Accept-Encoding value.
     */
    protected static final String HEADER_ACCEPT = "*/*; q=0.5";
    protected static final String HEADER_ACCEPT_ENCODING = "gzip, deflate";
    private static final String CONTENTTYPE_URLENCODED = "application/x-www-form-urlencoded";
    /**
     * Used both as the query parameter name on requests and as the key expected in "key=value"
     * response lines and multipart parts.
     */
    static final String FIELD_SESSION_ID = "session_id";
    static final String FIELD_COMMAND_ID = "command_id";

    public interface SerioEventListener {
         void onSerioEvent(SerioEventException ev);
    }

    public interface SerioShutdownListener {
         void onSerioShutdown(SerioControl sc);
    }

    /**
     * Cleared by callOnSerioShutdown before it calls the listener, so a registered listener fires
     * at most once.
     */
    private SerioShutdownListener shutdownListener = null;
    private SerioEventListener serioEventListener = null;
    /**
     * Non-null only between a successful createSession and the next deleteSession that gets past
     * its early returns; it holds the session id and the polling mode.
     */
    private SessionControl mSessionControl = null;
    /**
     * Set by createSession(true); while it is set, deleteSession(false) returns without deleting,
     * and only a forced delete removes the session.
     */
    private boolean mTrueIfSessionLock = false;
    /**
     * Makes shutdown idempotent: the second and later calls return immediately.
     */
    private boolean trueIfShutdowned = false;
    protected boolean isAuthPublic;

    public void setAuthPublic(boolean isAuthPublic) {
        this.isAuthPublic = isAuthPublic;
    }

    protected ConfigInterface config;
    public ConfigInterface getConfig() {
        return config;
    }
    public void setConfig(ConfigInterface config) {
        this.config = config;
    }

    /**
     * Sentinel for "no session", for an unparsed command or session id, and as the default error
     * code.
     */
    public static final int INVALID = -1;
    /**
     * One shared instance, thrown by getSessionIdOrException whenever no session exists.
     */
    protected static final SerioIOException SESSION_NOT_FOUND_EXCEPTION =
            new SerioIOException("session has not been created. please call #createSession .");

    protected final HttpTransport transport;
    /**
     * Both factories are built on the same transport, so transportShutdown ends requests from
     * both.
     */
    private final HttpRequestFactory sessionFactory;
    /**
     * Assigned the same object as sessionFactory in the constructor, so IO-job requests get
     * identical retries, auth and headers.
     */
    private final HttpRequestFactory ioJobFactory;
    private final HttpRequestFactory eventFactory;

    /**
     * Static and shared by all instances; because URI_BASE reads it on each call,
     * setSecureConnection changes the scheme of every later URL in every instance. The static
     * initializer makes https the default.
     */
    private static String HTTP_PREFIX;

    static {
        SerioControl.setSecureConnection(true);
    }

    public static void setSecureConnection(boolean isSecure) {
        HTTP_PREFIX = isSecure ? "https://" : "http://";
    }

    protected static String getHTTP_PREFIX() {
        return HTTP_PREFIX;
    }

    private final String URI_BASE() throws IOException {
        String NAME = config.getPhoenixNodeName();
        return String.format(HTTP_PREFIX + "%s/serio_smp", NAME);
    }

    private final GenericUrl URL_CREATE_SESSION() throws IOException {
        return new GenericUrl(URI_BASE() + "/create_session");
    }

    private final GenericUrl URL_DELETE_SESSION() throws IOException {
        return  new GenericUrl(URI_BASE() + "/session/delete");
    }

    private final GenericUrl URL_FETCH() throws IOException {
        return  new GenericUrl(URI_BASE() + "/session/event/fetch");
    }

    private final GenericUrl URL_REGISTER_COMMAND() throws IOException {
        return new GenericUrl(URI_BASE() + "/session/register_command");
    }

    private final GenericUrl URL_REGISTER_SUBCOMMAND() throws IOException {
        return new GenericUrl(URI_BASE() + "/session/command/register_subcommand");
    }

    private final GenericUrl URL_DELETE_COMMAND() throws IOException {
        return new GenericUrl(URI_BASE() + "/session/command/delete");
    }

    /**
     * Stores the listener for sessions created later and also forwards it to the live session, so
     * the change takes effect without recreating the session.
     */
    public synchronized void setOnSerioEventListener(SerioEventListener listener) {
        serioEventListener = listener;
        if (mSessionControl != null) {
            mSessionControl.setOnSerioEventListener(listener);
        }
    }

    /**
     * Every request from this factory is retried up to 3 times, including on IOExceptions. A
     * digest-auth handler is attached only when both username and password are non-empty, and
     * because this runs at request build time, config changes apply to the next request.
     */
    private HttpRequestFactory createSessionFactory(HttpTransport t) {
        return t.createRequestFactory(
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) throws IOException {
                        request.setNumberOfRetries(3);
                        request.setRetryOnExecuteIOException(true);
                        if (config != null) {
                            if (!AuthorizationHeader.isEmpty(config.getPhoenixUsername()) &&
                                    !AuthorizationHeader.isEmpty(config.getPhoenixPassword())){
                                request.setUnsuccessfulResponseHandler(new AuthDigestResponseHandler(
                                        config.getPhoenixUsername(), config.getPhoenixPassword()) );
                            }
                        }
                        HttpHeaders headers = request.getHeaders();
                        headers.setAccept(HEADER_ACCEPT);
                        headers.setAcceptEncoding(HEADER_ACCEPT_ENCODING);
                        headers.setUserAgent(getUA());
                    }
                }
        );
    }

    /**
     * Same retry, auth and header setup as the session factory, plus an XML parser using the event
     * namespace dictionary and "Connection: close", so each fetch opens a fresh connection instead
     * of reusing one.
     */
    private HttpRequestFactory createEventFactory(HttpTransport t) {
        return t.createRequestFactory(
                new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) throws IOException {
                        request.setParser(new XmlObjectParser(SerioEvent.NAMESPACE_DICTIONARY));
                        request.setNumberOfRetries(3);
                        request.setRetryOnExecuteIOException(true);
                        if (config != null) {
                            if (!AuthorizationHeader.isEmpty(config.getPhoenixUsername()) &&
                                    !AuthorizationHeader.isEmpty(config.getPhoenixPassword())) {
                                request.setUnsuccessfulResponseHandler(new AuthDigestResponseHandler(
                                        config.getPhoenixUsername(), config.getPhoenixPassword()) );
                            }
                        }
                        HttpHeaders headers = request.getHeaders();
                        headers.setAccept(HEADER_ACCEPT);
                        headers.setAcceptEncoding(HEADER_ACCEPT_ENCODING);
                        headers.setUserAgent(getUA());
                        headers.set("Connection", "close");
                    }
                }
        );
    }

    /**
     * Synchronized read, so a thread that did not create the session still sees the value written
     * inside the synchronized createSession and deleteSession.
     */
    private synchronized SessionControl getSessionControl() {
        return mSessionControl;
    }

    /**
     * Returns INVALID (-1) when no session exists; every "is there a session" check in this class
     * goes through here.
     */
    int getSessionId() {
        int session_id = INVALID;
        SessionControl sc = getSessionControl();
        if (sc != null) {
            session_id = sc.getSessionId();
        }
        return session_id;
    }

    public SerioControl(ConfigInterface config) {
        this(config, null);
    }

    /**
     * config.getPhoenixUA() is read first for the superclass, so a null config throws
     * NullPointerException before any transport is built. A null transport is replaced by an
     * Apache transport over a PhoenixDefaultHttpClient.
     */
    public SerioControl(ConfigInterface config, HttpTransport transport) {
        super(config.getPhoenixUA());
        this.config = config;
        if (transport != null) {
            this.transport = transport;
        } else {
            PhoenixDefaultHttpClient hc = new PhoenixDefaultHttpClient();
            this.transport = new ApacheHttpTransport(hc);
        }
        sessionFactory    = createSessionFactory(this.transport);
        ioJobFactory = sessionFactory;
        eventFactory    = createEventFactory(this.transport);
    }

    /**
     * Aborts pending HTTP work, then shuts down in one of two ways. Without a session it closes
     * the transport and notifies the listener on the calling thread. With a session it does both
     * on a named background thread after a forced delete, because the delete is a network call.
     */
    public void shutdown() {
        if (trueIfShutdowned) {
            return;
        }
        trueIfShutdowned = true;

        abortHttpRequest();

        if (getSessionId() == INVALID) {
            transportShutdown();
            callOnSerioShutdown();
        } else {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        abortedHttpRequest();
                        // Forced, so a session locked by createSession(true) is still deleted.
                        // IOExceptions are swallowed, and the finally block still closes the
                        // transport and notifies the listener when the delete fails.
                        deleteSession(true);
                    } catch (IOException ignore) {
                    } finally {
                        transportShutdown();
                        callOnSerioShutdown();
                    }
                }
            }, getClass().getSimpleName() + "#shutdown").start();
        }
    }

    /**
     * IOException from the transport's shutdown is ignored, so shutdown never fails at this step.
     */
    private void transportShutdown() {
        if (transport == null) {
            return;
        }
        try {
            transport.shutdown();
        } catch (IOException ignore) {
        }
    }

    /**
     * Copies the field to a local and clears it before the call, so a second call, or a listener
     * that triggers shutdown again, does not notify twice.
     */
    private void callOnSerioShutdown() {
        SerioShutdownListener l = shutdownListener;
        if (l == null) {
            return;
        }
        shutdownListener = null;
        l.onSerioShutdown(this);
    }

    public void setOnShutdownListener(SerioShutdownListener Listener) {
        shutdownListener = Listener;
    }

    /**
     * create phoenix create session
     */
    public synchronized int createSession(boolean isLock) throws IOException {
        // Returns the existing id when a session already exists, ignoring isLock in that case.
        // Otherwise it sleeps one second, POSTs an empty body to create_session and parses
        // "session_id=N" from the first response line.
        int result = INVALID;
        if (getSessionId() != INVALID) {
            return getSessionId();
        }

        // Runs before every new session creation, so each successful createSession takes at least
        // one second; an interrupt surfaces as SerioIOException.
        wait1sForHwBug();

        HttpResponse response = null;
        BufferedReader input = null;
        try {
            response = sessionFactory.buildPostRequest(URL_CREATE_SESSION(), null).execute();
            setResponseForAbort(response);
            if (!response.isSuccessStatusCode()) {
                throw new SerioIOException("createSession status=" + response.getStatusCode(), response);
            }
            // Exact string equality, so a content type that carries parameters, for example a
            // charset suffix, is rejected.
            if (!response.getContentType().equals(CONTENTTYPE_URLENCODED)) {
                throw new SerioIOException("createSession error contenttype=" + response.getContentType(), response);
            }
            InputStream i = response.getContent();
            input = new BufferedReader(new InputStreamReader(i, Charset.defaultCharset()));
            // Prefixing "" turns an empty body (null line) into the text "null", which splits to
            // one element and fails the length check. A body "session_id=42" splits to
            // ["session_id","42"] and yields 42. The key check uses contains, so any key holding
            // "session_id" passes.
            String line = "" + input.readLine();
            String[] params = line.split("=");
            if (params.length < 2) {
                throw new SerioIOException("createSession not exist content", response);
            }
            if (!params[0].contains(FIELD_SESSION_ID)) {
                throw new SerioIOException("createSession not exist 'session_id'", response);
            }
            try {
                result = Integer.parseInt(params[1]);
            } catch (NumberFormatException e) {
                throw new SerioIOException("createSession illigal session_id value", response);
            }
            // The new session control receives the stored listener, is switched to idle mode and
            // is only then published in the field; a parse failure above leaves no session behind.
            mSessionControl = new SessionControl(this, result, serioEventListener);
            mSessionControl.setOnSerioEventListener(serioEventListener);
            mSessionControl.setIdleMode();
            if (isLock) {
                mTrueIfSessionLock = true;
            }
        } finally {
            // Runs on both success and exception, so the reader and response are released even
            // when a SerioIOException is thrown.
            safeClose(input);
            safeDisconnect(response);
        }
        return result;
    }

    public synchronized int createSession() throws IOException {
        return createSession(false);
    }

    private void wait1sForHwBug() throws SerioIOException {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new SerioIOException("intterupt", e);
        }
    }

    /**
     * The local session control is shut down and cleared before the delete request is sent. With
     * the client's default handling a non-success status makes execute throw, and local state is
     * already gone by then. The response body is ignored.
     */
    public synchronized void deleteSession(boolean isForce) throws IOException {
        int session_id = getSessionId();
        if (session_id == INVALID) {
            return;
        }
        // A locked session survives every non-forced delete, including the no-argument overload.
        if (!isForce && mTrueIfSessionLock) {
            return;
        }
        if (mSessionControl != null) {
            mSessionControl.shutdown();
            mSessionControl = null;
        }
        // delete session
        GenericUrl url = URL_DELETE_SESSION();
        url.set(FIELD_SESSION_ID, String.valueOf(session_id));
        sessionFactory.buildPostRequest(url, null).execute().ignore();
    }

    public synchronized void deleteSession() throws IOException {
        deleteSession(false);
    }

    protected int getSessionIdOrException() throws SerioIOException
    {
        int session_id = getSessionId();
        if (session_id == INVALID) {
            throw SESSION_NOT_FOUND_EXCEPTION;
        }
        return session_id;
    }

    /**
     * Registers an IoCopy command. Only after registration returns an id is the session switched
     * to IO-job mode, so a failed registration leaves the mode unchanged.
     */
    public synchronized int executeCopy(IoCopy copy) throws IOException
    {
        int session_id = getSessionIdOrException();

        SerioCommands cmds = new SerioCommands();
        cmds.setIoCopy(copy);

        // まずコマンド登録
        int command_id = executeRegisterCommand(session_id, cmds);

        // 次にコマンド実行
        SessionControl sc = mSessionControl;
        if (sc != null) {
            sc.setIoJobMode();
        }

        return command_id;
    }

    /**
     * Null capabilities count as supporting copy; otherwise copy is applicable only when the
     * capabilities report a copy entry.
     */
    public static boolean isApplicableCopy(SerioCapabilities sc) {
        if (sc == null) {
            return true;
        }
        return sc.getCopy() != null;
    }

    /**
     * Posts an IoContinue as a sub-command of an existing command id; unlike executeCopy it does
     * not change the session mode.
     */
    public synchronized void executeContinue(int command_id, IoContinue io) throws IOException
    {
        int session_id = getSessionIdOrException();

        SerioCommands cmds = new SerioCommands();
        cmds.setIoContinue(io);
        executeRegisterSubCommand(session_id, command_id, cmds);

    }

    /**
     * Deletes the command on the device; a 400 reply carries the device's error code in the thrown
     * exception.
     */
    public synchronized void executeCancel(int command_id) throws IOException
    {
        int session_id = getSessionIdOrException();
        executeDeleteCommand(session_id, command_id);
    }

    /**
     * Registers the scan command and returns its command id; unlike executeCopy, the session mode
     * is left as it is.
     */
    public synchronized int executeScanAndSend(IoScanAndSend scan) throws IOException
    {
        int session_id = getSessionIdOrException();

        SerioCommands cmds = new SerioCommands();
        cmds.setIoScanAndSend(scan);

        // まずコマンド登録
        return executeRegisterCommand(session_id, cmds);
    }

    /**
     * Same registration path as scan-and-send, wrapping a device status notification instead.
     */
    public synchronized int executeNotifyDevStatus(NotifyDevStatus nds) throws IOException
    {
        int session_id = getSessionIdOrException();

        SerioCommands cmds = new SerioCommands();
        cmds.setNotifyDevStatus(nds);

        // まずコマンド登録
        return executeRegisterCommand(session_id, cmds);
    }


    /**
     * For a body "ErrorCode=123" this returns 123. A first line without "ErrorCode" in its key,
     * with no "=", or with a non-numeric value, or an IOException while reading, returns
     * defaultErrorCode.
     */
    private int readErrorCode(InputStream i, int defaultErrorCode) {
        int result = defaultErrorCode;
        try {
            String[] params = readSimpleParams(i);
            if (params != null && params.length >= 2) {
                if (!params[0].contains("ErrorCode")) {
                    return result;
                }
                result = Integer.parseInt(params[1]);
            }
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Reads only the first line of the stream and never returns null: an empty stream gives the
     * single-element array ["null"].
     */
    private String[] readSimpleParams(InputStream i) throws IOException {
        BufferedReader input = new BufferedReader(new InputStreamReader(i, Charset.defaultCharset()));
        String line = "";
        line = "" + input.readLine();
        return line.split("=");
    }

    /**
     * POSTs cmds serialized as XML with root element "SerioCommands" to register_command with the
     * session id as a query parameter, then parses the first line of the reply; "command_id=7"
     * returns 7. The reply must have exactly the urlencoded content type.
     */
    private int executeRegisterCommand(int session_id, SerioCommands cmds) throws IOException {
        int result = INVALID;
        HttpResponse response = null;
        BufferedReader input  = null;
        try {
            // まずコマンド登録
            GenericUrl url = URL_REGISTER_COMMAND();
            url.set(FIELD_SESSION_ID, String.valueOf(session_id));

            XmlHttpContent byteContent = new XmlHttpContent(SerioCommands.NAMESPACE_DICTIONARY, "SerioCommands", cmds);
            byteContent.getNamespaceDictionary();
            response = exeuctePost(ioJobFactory, url, byteContent);

            if (!response.isSuccessStatusCode()) {
                throw new SerioIOException("registerCommand status=" + response.getStatusCode(), response);
            }
            if (!response.getContentType().equals(CONTENTTYPE_URLENCODED)) {
                throw new SerioIOException("registerCommand error contenttype=" + response.getContentType(), response);
            }
            InputStream i = response.getContent();
            input = new BufferedReader(new InputStreamReader(i, Charset.defaultCharset()));
            String line = "" + input.readLine();
            String[] params = line.split("=");
            if (params.length < 2) {
                throw new SerioIOException("registerCommand not exist content", response);
            }
            if (!params[0].contains(FIELD_COMMAND_ID)) {
                throw new SerioIOException("registerCommand not exist 'command_id'", response);
            }
            try {
                result = Integer.parseInt(params[1]);
            } catch (NumberFormatException e) {
                throw new SerioIOException("registerCommand illigal session_id value", response);
            }

        } finally {
            safeClose(input);
            safeDisconnect(response);
        }

        return result;
    }

    /**
     * Returns silently for INVALID, although callers in this class pass an id already checked.
     * Only the status is checked; the reply body is not read.
     */
    private void executeRegisterSubCommand(int session_id, int command_id, SerioCommands cmds) throws IOException {
        if (session_id == INVALID) {
            return;
        }

        HttpResponse response = null;
        try {
            GenericUrl url = URL_REGISTER_SUBCOMMAND();
            url.set(FIELD_SESSION_ID, String.valueOf(session_id));
            url.set(FIELD_COMMAND_ID, String.valueOf(command_id));

            XmlHttpContent byteContent = new XmlHttpContent(SerioCommands.NAMESPACE_DICTIONARY, "SerioCommands", cmds);
            response = exeuctePost(ioJobFactory, url, byteContent);
            if (!response.isSuccessStatusCode()) {
                throw new SerioIOException("registerSubCommand status=" + response.getStatusCode(), response);
            }

        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * The exception on execute errors is disabled so that a 400 reply comes back as a response
     * whose body can be read for ErrorCode. Any other non-success status throws without an error
     * code.
     */
    private void executeDeleteCommand(int session_id, int command_id) throws IOException {
        if (session_id == INVALID) {
            return;
        }

        HttpResponse response = null;
        try {
            GenericUrl url = URL_DELETE_COMMAND();
            url.set(FIELD_SESSION_ID, String.valueOf(session_id));
            url.set(FIELD_COMMAND_ID, String.valueOf(command_id));
            HttpRequest request = ioJobFactory.buildPostRequest(url, null);
            request.setThrowExceptionOnExecuteError(false);
            response = request.execute();
            if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_BAD_REQUEST) {
                // 400 carries an ErrorCode in the body
                int errorCode = readErrorCode(response.getContent(), INVALID);
                throw new SerioIOException("deleteCommand status=" + response.getStatusCode(), response, errorCode);
            } else if (!response.isSuccessStatusCode()) {
                throw new SerioIOException("deleteCommand status=" + response.getStatusCode(), response);
            }

        } finally {
            safeDisconnect(response);
        }
    }

    /**
     * GETs the fetch endpoint for the current session and returns at most one event, or null when
     * the status is non-success or 204. Otherwise each part of the multipart body is examined:
     * "Event" parts, matched case-insensitively, are parsed as XML events, and a part named
     * exactly "session_id" supplies a session id.
     */
    synchronized SerioEvent executeFetch() throws IOException {
        int session_id = getSessionIdOrException();

        SerioEvent result = null;

        HttpResponse response = null;
        BufferedReader input  = null;
        try {
            GenericUrl url = URL_FETCH();
            url.set(FIELD_SESSION_ID, session_id);
            response = exeucteGet(eventFactory, url); // get
            if (!response.isSuccessStatusCode()) {
                return null;
            } else if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_NO_CONTENT) {
                // イベントなし
                return null;
            } else {
                MultipartContent mc = new MultipartContent(response.getContent(), response.getContentType());
                int session_id_afterSession = INVALID;
                // With several Event parts only the last one parsed is returned; parts without a
                // name are skipped.
                for (; mc.hasNext();) {
                    MultipartPart part = mc.next();
                    String name = part.getName();
                    if (name == null) {
                        continue;
                    }
                    if (name.equalsIgnoreCase("Event")) {
                        XmlObjectParser parser = new XmlObjectParser(SerioEvent.NAMESPACE_DICTIONARY);
                        Charset cs = part.getCharset();
                        SerioEvent ev = parser.parseAndClose(part.getInputStream(), cs, SerioEvent.class);
                        result = ev;
                    } else if (name.equals("session_id")) {
                        InputStream is = part.getInputStream();
                        input = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
                        // The part body is expected as "session_id=N". A malformed line, a
                        // different key or a non-numeric value leaves the id at INVALID without
                        // failing the fetch.
                        String line = "" + input.readLine();
                        String[] params = line.split("=");
                        if (params.length < 2) {
                            continue;
                        }
                        if (!params[0].equalsIgnoreCase(FIELD_SESSION_ID)) {
                            continue;
                        }
                        try {
                            session_id_afterSession = Integer.parseInt(params[1]);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                // The session_id part overrides the event's own id only when both were found; for
                // "session_id=5" the returned event carries id 5.
                if (result != null && session_id_afterSession != INVALID) {
                    // the session_id part overrides the event's session id
                    result.setSessionId(session_id_afterSession);
                }
            }
        } finally {
            safeClose(input);
            safeDisconnect(response);
        }

        return result;
    }

    /**
     * Reads the field once into a local, so the null check and the call use the same object, then
     * delegates to the current session control; with no session it does nothing.
     */
    protected void dispatchWhenFetchIntervalComming() {
        SessionControl sc = mSessionControl;
        if (sc == null) {
            return;
        }
        sc.dispatchWhenFetchIntervalComming();
    }

}
