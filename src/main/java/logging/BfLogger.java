/*
 * Builds log records as string maps and hands them to a queue that writes JSON log files. The
 * constructor loads defaults from BfLogger.properties, creates the file writer and then the
 * BfLogQueue that wraps it. Each log call merges config, constructor extras and system values into
 * the caller's map, adds a track id and a UTC time, and queues the record on a new thread. While
 * disabled, log does nothing, and a ClearLogsRunner thread is started instead.
 */
package logging;

import com.obvovan.bflog.adapter.impl.ClientController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.time.DateUtils;

import com.obvovan.bflog.utils.ResourceUtils;
import com.obvovan.bflog.queue.ClearLogsRunner;
import com.obvovan.bflog.queue.ForceUploadRunner;
import com.obvovan.bflog.queue.BfLogQueue;
import com.obvovan.bflog.queue.QueueingRunner;
import com.obvovan.bflog.queue.JSONLogFileController;

public class BfLogger implements Cloneable {

	private String logDirectory;
	private boolean enabled;

	private Map<String, String> config;
	private Map<String, String> extraValues = new HashMap<>();

	private SimpleDateFormat timestampFormat;
	private BfLogQueue dispatcher;
	private JSONLogFileController logWriter;
	
	public BfLogger(String rootDir, boolean enabled) throws IOException {
		this(rootDir, Boolean.valueOf(enabled), new HashMap<String, String>());
	}

	public BfLogger(String rootDir, Boolean enabled, Map<String, String> extraValues) throws IOException {
		this.logDirectory = rootDir;
		this.enabled = enabled;

		startWorker();
		init();

		// Caller extras are copied only after init, so the appId lookup in createWriter never sees
		// them.
		if (extraValues != null) {
			this.extraValues.putAll(extraValues);
		}
	}

	private void startWorker() {
		if (!enabled) {
			Thread t = new Thread(new ClearLogsRunner(dispatcher));
			t.start();
		}
	}

	private void createWriter() throws IOException {
		// A missing or non-numeric rotateLines or remainingHours property makes the constructor
		// throw. Hours become milliseconds, so 24 becomes 86,400,000.
		int rotateLines = Integer.parseInt(ResourceUtils.getStringProperty("BfLogger.properties", "rotateLines").toString());
		long remainingMillis = Long.parseLong(ResourceUtils.getStringProperty("BfLogger.properties", "remainingHours").toString()) * 1000 * 3600;

		Map<String, String> map = new HashMap<>();
		map = mergeConfig(map);
		String appId = map.get("common.appId");

		logWriter = new JSONLogFileController(logDirectory, appId, rotateLines, remainingMillis);
	}

	/**
	 * Later puts win, so precedence rises from the argument map through config and constructor
	 * extras to the client's system values.
	 */
	private Map<String, String> mergeConfig(Map<String, String> extraValues) {
		Map<String, String> newMap = new HashMap<>();
		newMap.putAll(extraValues);
		newMap.putAll(config);
		newMap.putAll(this.extraValues);
		newMap.putAll(ClientController.getInstance().getSystemValues());
		return newMap;
	}
	
	private Map<String, String> buildRecord(Map<String, String> extraValues) {
		Map<String, String> newMap = mergeConfig(extraValues);
		addTrackId(newMap);
		addTimestamp(newMap);
		return newMap;
	}

	private void init() throws IOException {
		config = ResourceUtils.getDefalutValuesForLog("BfLogger.properties");
		// These values are used only for keys the properties file lacks.
		setDefaults();
		timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
		timestampFormat.setTimeZone(DateUtils.UTC_TIME_ZONE);
		createWriter();
		createDispatcher();
	}

	private void createDispatcher() {
		dispatcher = new BfLogQueue(logWriter);
	}

	private void putDefault(String key, String val) {
		if (!config.containsKey(key)) {
			config.put(key, val);
		}
	}

	private void setDefaults() {
		putDefault("common.appId", "MISSING_APP");
		putDefault("common.logVersion", "1.00");
	}

	/**
	 * A track id already in the record is kept; otherwise a random UUID is added.
	 */
	private void addTrackId(Map<String, String> extraValues) {
		if (!extraValues.containsKey("common.trackId"))
			extraValues.put("common.trackId", newTrackId());
	}
	
	public String newTrackId() {
		return UUID.randomUUID().toString();
	}

	private void addTimestamp(Map<String, String> extraValues) {
		extraValues.put("common.loggedAt", timestampFormat.format(new Date()));
	}

	public void flush() {
		new Thread(new ForceUploadRunner(dispatcher)).start();
	}

	/**
	 * Returns "" when disabled, null if building the record throws, and otherwise the record's
	 * track id. Queuing happens later on its own thread.
	 */
	public String log(Map<String, String> extraValues) {
		String trackId = null;

		if (!enabled) {
			return "";
		}
		
		try {
			Map<String, String> fullRecord = buildRecord(extraValues);
			trackId = fullRecord.get("common.trackId");
			new Thread(new QueueingRunner(dispatcher, fullRecord)).start();
		} catch (Exception e) { }

		return trackId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Each call while disabled starts another ClearLogsRunner thread.
		startWorker();
	}

}
