/*
 * Talks to a node's serio_smp HTTP endpoints to open a session, register file I/O commands and
 * subcommands, delete commands and sessions, and fetch pending events. createSession must run
 * first: it posts to create_session, parses a "session_id=N" reply and starts a SessionPoller that
 * holds that id. The other session methods read the id back through the poller and throw
 * notCreatedException while there is none. Two request factories share one transport: the command
 * factory sets retries, headers and digest auth, and the event factory adds an XML parser and a
 * "Connection: close" header. The poller thread calls fetchEvent on each cycle, and registerIoCopy
 * switches it to its fast interval.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.http.apache.patched.PhoenixDefaultHttpClient;
import com.obvovan.mfc.phoenix.serio.cmd.IoContinue;
import com.obvovan.mfc.phoenix.serio.cmd.IoCopy;
import com.obvovan.mfc.phoenix.serio.event.SerioEventException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.xml.AbstractXmlHttpContent;
import com.google.api.client.http.xml.XmlHttpContent;
import com.google.api.client.xml.XmlObjectParser;

import com.google.api.client.http.apache.ApacheHttpTransport;
import apache.transport.MultipartPart;
import apache.transport.MultipartReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 *
 * {@link SerioSession} handles SerioSesion between client and server.
 */
public class SerioSession extends PhoenixHttpClient {

	/**
	 * Prefix including "://", shared by every instance because it is static; getBaseUrl reads it
	 * on each call, so a change affects only URLs built afterwards.
	 */
	private static String urlScheme;

	static {
		// Sessions use HTTPS unless setUrlScheme(false) is called.
		setUrlScheme(true);
	}

	/**
	 * The node name becomes the host part of every URL; digest auth is installed only when
	 * username and password both pass AuthorizationHeader.isEmpty as non-empty.
	 */
	public interface PhoenixConfig {

		String getPhoenixNodeName();

		String getPhoenixUA();

		String getPhoenixUsername();

		String getPhoenixPassword();
	}

	/**
	 * Receives the error events the poller reports, including session expiry and timeouts.
	 */
	public interface SerioEventListener {

		/**
		 * Callback listener on exception of serio event.
		 */
		void onEventError(SerioEventException exception);
	}

	/**
	 * Username and password have no fluent setters here, so they are assigned through the public
	 * fields.
	 */
	public static class SimplePhoenixConfig implements PhoenixConfig {

		public String nodeName;
		public String userAgent;
		public String username;
		public String password;

		public SimplePhoenixConfig setNodeName(String v) {
			nodeName = v;
			return this;
		}

		public SimplePhoenixConfig setUserAgent(String v) {
			userAgent = v;
			return this;
		}

		@Override
		public String getPhoenixNodeName() {
			return nodeName;
		}

		@Override
		public String getPhoenixUA() {
			return userAgent;
		}

		@Override
		public String getPhoenixUsername() {
			return username;
		}

		@Override
		public String getPhoenixPassword() {
			return password;
		}
	}

	/**
	 * Read by both request initializers each time a request is built, so replacing it changes the
	 * credentials and user agent of later requests.
	 */
	protected PhoenixConfig config;
	private final HttpRequestFactory requestFactory;
	/**
	 * Same instance as requestFactory; command endpoints are called through this name.
	 */
	private final HttpRequestFactory commandRequestFactory;
	/**
	 * Differs from requestFactory by its XML event parser and the "Connection: close" header.
	 */
	private final HttpRequestFactory eventRequestFactory;
	protected final HttpTransport transport;
	/**
	 * Kept so that a poller created later by createSession also receives it.
	 */
	private SerioEventListener eventListener = null;
	/**
	 * Null means no session; set by createSession and cleared by closeSession, and the session id
	 * lives only inside it.
	 */
	private SessionPoller poller = null;
	/**
	 * Turned on only by createSession(true); while true, closeSession(false) leaves the session
	 * open.
	 */
	private boolean persistent = false;
	private boolean sessionClosed = false;

	/**
	 * One shared instance, thrown by requireSessionId whenever no poller exists.
	 */
	protected static final SerioIOException notCreatedException = new SerioIOException("session has not been created. please call #createSession .");

	protected boolean paused;

	public SerioSession(PhoenixConfig config, HttpTransport transport) {
		super(config.getPhoenixUA());
		this.config = config;
		// A null transport gets an ApacheHttpTransport over PhoenixDefaultHttpClient; config must
		// be non-null because its user agent is read before this.
		if (transport != null) {
			this.transport = transport;
		} else {
			this.transport = new ApacheHttpTransport(new PhoenixDefaultHttpClient());
		}
		requestFactory = createRequestFactory(this.transport);
		commandRequestFactory = requestFactory;
		eventRequestFactory = createEventRequestFactory(this.transport);
	}

	/**
	 * Get scheme that is switches between "http" and "https".
	 */
	protected static String getUrlScheme() {
		return urlScheme;
	}

	private synchronized SessionPoller getPoller() {
		return poller;
	}

	private void sendDeleteCommand(int sessionId, int commandId) throws SerioIOException {
		// A session id of -1 means no session, so nothing is sent.
		if (sessionId == -1) {
			return;
		}
		HttpResponse response = null;
		try {
			GenericUrl url = deleteCommandUrl();
			url.set("session_id", String.valueOf(sessionId));
			url.set("command_id", String.valueOf(commandId));
			HttpRequest request = commandRequestFactory.buildPostRequest(url, null);
			// Lets the status code be inspected below instead of having the library throw on a
			// non-2xx reply.
			request.setThrowExceptionOnExecuteError(false);
			response = request.execute();
			// 400bad request
			if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_BAD_REQUEST) {
				int errorCode = parseErrorCode(response.getContent(), -1);
				throw new SerioIOException("deleteCommand status=" + response.getStatusCode(), response, errorCode);
			}
			if (!response.isSuccessStatusCode()) {
				throw new SerioIOException("deleteCommand status=" + response.getStatusCode(), response);
			}
		} catch (SerioIOException e) {
			throw e;
		} catch (IOException e) {
			throw new SerioIOException("deleteCommand failed", e);
		} finally {
			// Runs whether the request succeeded or threw.
			release(response);
		}
	}

	// file i/o cmd
	private int registerCommand(int sessionId, SerioCommands worker) throws IOException {
		// Posts the worker as XML with root element "SerioCommands" and returns the command id
		// from a reply whose first line is "command_id=N"; for "command_id=42" the split gives
		// ["command_id","42"] and 42 is returned.
		BufferedReader reader = null;
		HttpResponse response = null;
		try {
			GenericUrl url = registerCommandUrl();
			url.set("session_id", String.valueOf(sessionId));
			AbstractXmlHttpContent content = new XmlHttpContent(SerioCommands.NAMESPACE_DICTIONARY, "SerioCommands", worker);
			content.getNamespaceDictionary();
			response = executePost(commandRequestFactory, url, content);
			if (!response.isSuccessStatusCode()) {
				// error
				throw new SerioIOException("registerCommand status=" + response.getStatusCode(), response);
			}
			// must be type application/x-www-form-urlencoded
			if (!response.getContentType().equals("application/x-www-form-urlencoded")) {
				throw new SerioIOException("registerCommand error contenttype=" + response.getContentType(), response);
			}
			// Reached only when the content type matched exactly, so a value with parameters such
			// as "; charset=UTF-8" is rejected above.
			InputStream stream = response.getContent();
			reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()));
			// readLine gives null on an empty body; prefixing "" turns that into "null", which
			// splits into one item and fails the length check below.
			String line = "" + reader.readLine();  // NPE guard
			// "command_id=" splits into one item because trailing empty strings are dropped;
			// "command_id=5=x" gives three items and only items[1] is used.
			String[] items = line.split("=");
			if (items.length < 2) {
				throw new SerioIOException("registerCommand not exist content", response);
			}
			// A substring test, so any key containing "command_id" is accepted.
			if (items[0].contains("command_id") == false) {
				throw new SerioIOException("registerCommand not exist 'command_id'", response);
			}
			try {
				return Integer.parseInt(items[1]);
			} catch (NumberFormatException e) {
				throw new SerioIOException("registerCommand illigal session_id value", response);
			}
		} finally {
			closeQuietly(reader);
			release(response);
		}
	}

	private void sendRegisterSubCommand(int sessionId, int commandId, SerioCommands worker) throws IOException {
		// Posts the worker as a subcommand of an existing command; only the status code is checked
		// and the reply body is not read.
		if (sessionId == -1) {
			return;
		}
		HttpResponse response = null;
		try {
			GenericUrl url = registerSubCommandUrl();
			url.set("session_id", String.valueOf(sessionId));
			url.set("command_id", String.valueOf(commandId));
			XmlHttpContent content = new XmlHttpContent(SerioCommands.NAMESPACE_DICTIONARY, "SerioCommands", worker);
			response = executePost(commandRequestFactory, url, content);
			if (!response.isSuccessStatusCode()) {
				// error
				throw new SerioIOException("registerSubCommand status=" + response.getStatusCode(), response);
			}
		} finally {
			release(response);
		}
	}

	private int parseErrorCode(InputStream src, int defValue) {
		try {
			// Returns defValue on a read failure, a line without "=", a key lacking "ErrorCode" or
			// a non-numeric value; "ErrorCode=17" yields 17.
			String[] items = splitResponseLine(src);
			if (items == null) {
				return defValue;
			}
			if (items.length < 2) {
				return defValue;
			}
			if (items[0].contains("ErrorCode") == false) {
				return defValue;
			}
			try {
				return Integer.parseInt(items[1]);
			} catch (NumberFormatException e) {
				return defValue;
			}
		} catch (IOException e) {
			return defValue;
		}
	}

	private String[] splitResponseLine(InputStream src) throws IOException {
		// Only the first line is read; an empty body becomes "null", giving a single item.
		BufferedReader reader = new BufferedReader(new InputStreamReader(src, Charset.defaultCharset()));
		String line = "" + reader.readLine();
		return line.split("=");
	}

	public static void setUrlScheme(boolean https) {
		// The stored value includes "://" so getBaseUrl can prepend it directly.
		urlScheme = https ? "https://" : "http://";
	}

	/**
	 * Waits one second before a session is created.
	 *
	 * @throws SerioIOException
	 */
	private void sleepOneSecond() throws SerioIOException {
		try {
			// createSession holds the instance lock while sleeping here, so other synchronized
			// methods of this session wait as well.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// An interrupt aborts session creation with SerioIOException.
			throw new SerioIOException("intterupt", e);
		}
	}

	private final String getBaseUrl() {
		return String.format(urlScheme + "%s/serio_smp", config.getPhoenixNodeName());
	}

	/**
	 * "/create_session (POST)"
	 */
	private GenericUrl createSessionUrl() {
		return new GenericUrl(getBaseUrl() + "/create_session");
	}

	/**
	 * "/session/command/delete (POST)"
	 */
	private final GenericUrl deleteCommandUrl() {
		return new GenericUrl(getBaseUrl() + "/session/command/delete");
	}

	/**
	 * "/session/delete (POST)"
	 */
	private GenericUrl deleteSessionUrl() {
		return new GenericUrl(getBaseUrl() + "/session/delete");
	}

	/**
	 * "/session/event/fetch (GET)"
	 */
	private final GenericUrl fetchEventUrl() {
		return new GenericUrl(getBaseUrl() + "/session/event/fetch");
	}

	/**
	 * "/session/register_command (POST)"
	 */
	private GenericUrl registerCommandUrl() {
		return new GenericUrl(getBaseUrl() + "/session/register_command");
	}

	/**
	 * "/session/command/register_subcommand (POST)"
	 */
	private final GenericUrl registerSubCommandUrl() {
		return new GenericUrl(getBaseUrl() + "/session/command/register_subcommand");
	}

	private HttpRequestFactory createEventRequestFactory(final HttpTransport transport) {
		// Each request built gets a fresh XML parser for SerioEvent, three retries that also cover
		// IO exceptions, an optional digest handler and "Connection: close".
		return transport.createRequestFactory(new HttpRequestInitializer() {

			@Override
			public void initialize(HttpRequest request) {
				XmlObjectParser parser = new XmlObjectParser(SerioEvent.NAMESPACE_DICTIONARY);
				request.setParser(parser);
				request.setNumberOfRetries(3);
				request.setRetryOnExecuteIOException(true);
				// The config field is read when each request is built, not when the factory is
				// created.
				PhoenixConfig config2 = config;
				if (config2 != null) {
					if (!AuthorizationHeader.isEmpty(config2.getPhoenixUsername()) && !AuthorizationHeader.isEmpty(config.getPhoenixPassword())) {
						request.setUnsuccessfulResponseHandler(new DigestAuthHandler(config.getPhoenixUsername(), config.getPhoenixPassword()));
					}
				}
				HttpHeaders headers = request.getHeaders();
				headers.setAccept("*/*; q=0.5");
				headers.setAcceptEncoding("gzip, deflate");
				headers.setUserAgent(getUserAgent());
				headers.set("Connection", "close");
			}
		});
	}

	private HttpRequestFactory createRequestFactory(final HttpTransport transport) {
		// Same setup as the event factory but without a response parser or the Connection header.
		return transport.createRequestFactory(new HttpRequestInitializer() {

			@Override
			public void initialize(HttpRequest request) {
				request.setNumberOfRetries(3);
				request.setRetryOnExecuteIOException(true);
				PhoenixConfig config2 = config;
				if (config2 != null) {
					if (!AuthorizationHeader.isEmpty(config2.getPhoenixUsername()) && !AuthorizationHeader.isEmpty(config.getPhoenixPassword())) {
						request.setUnsuccessfulResponseHandler(new DigestAuthHandler(config.getPhoenixUsername(), config.getPhoenixPassword()));
					}
				}
				HttpHeaders headers = request.getHeaders();
				headers.setAccept("*/*; q=0.5");
				headers.setAcceptEncoding("gzip, deflate");
				headers.setUserAgent(getUserAgent());
			}
		});
	}

	/**
	 * Fetch a pending event of the current session
	 *
	 * @return the event, or null if there is none
	 * @throws IOException
	 */
	synchronized SerioEvent fetchEvent() throws IOException {
		// Synchronized on the session, so it cannot overlap the command methods; throws
		// notCreatedException without a session, and returns null on a non-2xx or 204 reply or
		// when no part is named "Event".
		int sessionId = requireSessionId();
		BufferedReader reader = null;
		HttpResponse response = null;
		try {
			GenericUrl url = fetchEventUrl();
			url.set("session_id", sessionId);
			response = executeGet(eventRequestFactory, url);
			if (!response.isSuccessStatusCode()) {
				return null;
			} else {
				if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_NO_CONTENT) {
					return null;
				}
				// The multipart body is walked part by part: the "Event" part is parsed as XML and
				// the "session_id" part supplies the id stamped onto the event.
				MultipartReader parts = new MultipartReader(response.getContent(), response.getContentType());
				int sid = -1;
				SerioEvent event = null;
				while (parts.hasNext()) {
					MultipartPart part = parts.next();
					String name = part.getName();
					if (name == null) {
						continue;  // skip no-named parts
					}
					// Matched case-insensitively, while "session_id" below must match exactly.
					if (name.equalsIgnoreCase("Event")) {
						XmlObjectParser parser = new XmlObjectParser(SerioEvent.NAMESPACE_DICTIONARY);
						Charset charset = part.getCharset();
						event = parser.parseAndClose(part.getInputStream(), charset, SerioEvent.class);
					} else if (name.equals("session_id")) {
						reader = new BufferedReader(new InputStreamReader(part.getInputStream(), Charset.defaultCharset()));
						// Only the first line of the part is read, expected as "session_id=N".
						String line = reader.readLine();
						if (line == null) {
							continue;
						}
						String[] items = line.split("=");
						if (items.length < 2 || !items[0].equalsIgnoreCase("session_id")) {
							continue;
						}
						try {
							// An unparsable id leaves sid at -1, so the event keeps the id its XML
							// gave it.
							sid = Integer.parseInt(items[1]);
						} catch (NumberFormatException e) {
							/*NOP*/
						}
					}
				}
				// With several "Event" parts the last one parsed is returned.
				if (event != null) {
					if (sid != -1) {
						event.setSessionId(sid);
					}
					return event;
				}
				return null;
			}
		} finally {
			closeQuietly(reader);
			release(response);
		}
	}

	int getSessionId() {
		SessionPoller poller = getPoller();
		// -1 signals that no session exists.
		return poller != null ? poller.getSessionId() : -1;
	}

	protected int requireSessionId() throws SerioIOException {
		int sessionId = getSessionId();
		if (sessionId == -1) {
			throw notCreatedException;
		}
		return sessionId;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Add SerioEventListener
	 *
	 * @param listener
	 */
	public synchronized void setEventListener(SerioEventListener listener) {
		eventListener = listener;
		// Forwarded to the current poller as well, so present and future pollers report to the
		// same listener.
		SessionPoller poller = this.poller;
		if (poller != null) {
			poller.setListener(listener);
		}
	}

	/**
	 * Create a new session
	 *
	 * @throws SerioIOException
	 */
	public synchronized int createSession() throws IOException {
		// Creates a non-persistent session.
		return createSession(false);
	}

	/**
	 * Create a new session
	 *
	 * @param persistent
	 * @throws SerioIOException
	 */
	public synchronized int createSession(boolean persistent) throws IOException {
		// With a session already open its id is returned without a request, and the persistent
		// argument is then ignored.
		if (getSessionId() != -1) {
			return getSessionId();
		}
		// The one-second delay comes before the request, while the lock is held.
		sleepOneSecond();
		BufferedReader reader = null;
		HttpResponse response = null;
		try {
			HttpRequest request = requestFactory.buildPostRequest(createSessionUrl(), null);
			response = request.execute();
			setLastResponse(response);
			if (!response.isSuccessStatusCode()) {
				// Failed
				throw new SerioIOException("createSession status=" + response.getStatusCode(), response);
			}
			// must be type application/x-www-form-urlencoded
			if (!response.getContentType().equals("application/x-www-form-urlencoded")) {
				throw new SerioIOException("createSession error contenttype=" + response.getContentType(), response);
			}
			InputStream stream = response.getContent();
			reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()));
			// Same null-to-"null" handling as in registerCommand.
			String line = "" + reader.readLine();  // NPE guard
			String[] items = line.split("=");
			if (items.length < 2) {
				throw new SerioIOException("createSession not exist content", response);
			}
			if (items[0].contains("session_id") == false) {
				throw new SerioIOException("createSession not exist 'session_id'", response);
			}
			int sessionId;
			try {
				sessionId = Integer.parseInt(items[1]);
			} catch (NumberFormatException e) {
				throw new SerioIOException("createSession illigal session_id value", response);
			}
			// process for session create
			poller = new SessionPoller(this, sessionId, eventListener);
			poller.setListener(this.eventListener);
			poller.resetPollInterval();
			if (persistent) {
				this.persistent = true;
			}
			return sessionId;
		} finally {
			closeQuietly(reader);
			release(response);
		}
	}

	/**
	 * Delete the session unless it is persistent
	 */
	public synchronized void closeSession() {
		closeSession(false);
	}

	/**
	 * Delete the session
	 *
	 * @param forcibly - true if ignore persistent flag
	 */
	public synchronized void closeSession(boolean forcibly) {
		// Nothing happens without a session, and a non-forced close keeps a persistent session.
		int sessionId = getSessionId();
		if (sessionId == -1) {
			return;
		}
		if (!forcibly) {
			if (persistent) {
				return;
			}
		}
		// The poller is expired and dropped before the delete request, so getSessionId returns -1
		// afterwards even if that request fails.
		SessionPoller poller = this.poller;
		if (poller != null) {
			poller.expire();
			this.poller = null;
		}
		try {
			GenericUrl url = deleteSessionUrl();
			url.set("session_id", String.valueOf(sessionId));
			HttpRequest request = requestFactory.buildPostRequest(url, null);
			// ignore() discards the response body; any failure is swallowed.
			request.execute().ignore();
		} catch (HttpResponseException ex) {
			// AutoClose
		} catch (IOException e) {
			// AutoClose
		}
	}

	protected void waitPoller() {
		// Not synchronized; may block the caller for up to 10 seconds inside waitIfIdle.
		SessionPoller poller = this.poller;
		if (poller == null) {
			return;
		}
		poller.waitIfIdle();
	}

	/**
	 * Delete the specified command
	 *
	 * @param commandId - ID of command to delete
	 * @throws SerioIOException
	 */
	public synchronized void deleteCommand(int commandId) throws SerioIOException {
		// Throws notCreatedException when no session exists.
		int sessionId = requireSessionId();
		sendDeleteCommand(sessionId, commandId);
	}

	/**
	 * Register ioCountinue event
	 */
	public synchronized void registerIoContinue(int commandId, IoContinue ioContinue) throws IOException {
		int sessionId = requireSessionId();
		// The worker carries only the ioContinue part and is sent as a subcommand of commandId.
		SerioCommands worker = new SerioCommands();
		worker.setIoContinue(ioContinue);
		sendRegisterSubCommand(sessionId, commandId, worker);
	}

	/**
	 * Register ioCopy event
	 */
	public synchronized int registerIoCopy(IoCopy ioCopy) throws IOException {
		// Returns the command id assigned by the server; the poller goes to its 1000 ms interval,
		// and returns to 15000 ms once its count of pending jobs drops to zero.
		int sessionId = requireSessionId();
		SerioCommands worker = new SerioCommands();
		worker.setIoCopy(ioCopy);
		int commandId = registerCommand(sessionId, worker);
		SessionPoller poller = this.poller;
		if (poller != null) {
			poller.setFastPollInterval();
		}
		return commandId;
	}
}
