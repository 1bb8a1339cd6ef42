/*
 * Sends key/value log records to disk in the background, stamping each with shared common values,
 * a track id and a UTC time. The constructor loads BfLogger.properties, fills default common
 * values, builds a JSONLogFileController from the rotation settings and wraps it in a BfLogQueue.
 * Writing, forced upload and clearing each run on a new thread that is given the same queue. When
 * permission is off, out() does nothing and the stored logs are cleared.
 */
package com.obvovan.bflog;

import com.obvovan.bflog.adapter.impl.ClientController;
import com.obvovan.bflog.queue.BfLogQueue;
import com.obvovan.bflog.queue.ClearLogsRunner;
import com.obvovan.bflog.queue.ForceUploadRunner;
import com.obvovan.bflog.queue.JSONLogFileController;
import com.obvovan.bflog.queue.QueueingRunner;
import com.obvovan.bflog.utils.ResourceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.time.DateUtils;

public class BfLogger implements Cloneable {

	private BfLogQueue queue;
	private SimpleDateFormat sdf;
	private JSONLogFileController fileController;
	private Map<String, String> commonSettingValuesMap;
	private Map<String, String> overridedCommonValues = new HashMap<>();

	private String _logDirectory;
	private boolean _isPermitted;

	/**
	 * The caller's overrides are copied only after initialize(), so the appId that names the log
	 * file ignores them.
	 */
	public BfLogger(String logDirectory, Boolean isPermitted, Map<String, String> overridedCommonValues) throws IOException {
		_logDirectory = logDirectory;
		_isPermitted = isPermitted;

		initialize();
		// Runs after initialize(), so a ClearLogsRunner started from the constructor gets the
		// queue and clears the logs left on disk.
		checkPermission();
		if (overridedCommonValues != null) {
			this.overridedCommonValues.putAll(overridedCommonValues);
		}
	}

	public void setPermission(boolean isPermitted) {
		_isPermitted = isPermitted;
		
		checkPermission();
	}

	private void checkPermission()
	{
		if (!_isPermitted) {
			Thread thread = new Thread(new ClearLogsRunner(queue));
			thread.start();
		}
	}
	
	public BfLogger(String logDirectory, boolean isPermitted) throws IOException {
		this (logDirectory, isPermitted, new HashMap<String, String>());
	}

	/**
	 * Returns the record's track id, or an empty string when not permitted. It returns null if
	 * merging fails, because the exception is swallowed. The write itself happens later on a
	 * separate thread.
	 */
	public String out(Map<String, String> logs) {

		if (!_isPermitted) {
			return "";
		}
		String trackId = null;
		try {
			Map<String, String> mergedLog = getOutputLog(logs);
			trackId = mergedLog.get("common.trackId");

			Thread logThread = new Thread(new QueueingRunner(queue, mergedLog));
			logThread.start();
		} catch (Exception e) {

		}
		return trackId;
	}

	/**
	 * The track id and time are added after merging, so a caller-supplied common.trackId is kept,
	 * but common.loggedAt is always replaced.
	 */
	private Map<String, String> getOutputLog(Map<String, String> logs) {
		Map<String, String> mergedLog = getMergedLog(logs);
		setTrackIdWhenAbsent(mergedLog);
		setLoggedAt(mergedLog, new Date());
		return mergedLog;
	}

	public void forceUpload() {
		Thread flushThread = new Thread(new ForceUploadRunner(queue));
		flushThread.start();
	}

	public String createTrackId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Later putAll calls win on key clashes: caller logs, then property defaults, then overrides,
	 * then system values.
	 */
	private Map<String, String> getMergedLog(Map<String, String> logs) {
		Map<String, String> mergedLog = new HashMap<>();
		mergedLog.putAll(logs);
		mergedLog.putAll(commonSettingValuesMap);
		mergedLog.putAll(overridedCommonValues);
		mergedLog.putAll(ClientController.getInstance().getSystemValues());
		return mergedLog;
	}

	private void setTrackIdWhenAbsent(Map<String, String> log) {
		String COMMON_PRE = "common.";
		String TRACK_ID_KEY = COMMON_PRE + "trackId";
		if (!log.containsKey(TRACK_ID_KEY)) {
			String trackId = createTrackId();
			log.put(TRACK_ID_KEY, trackId);
		}
	}

	private void setLoggedAt(Map<String, String> log, Date logTime) {
		String COMMON_PRE = "common.";
		String DATE_KEY = COMMON_PRE + "loggedAt";
		String logDateTime = sdf.format(logTime);
		log.put(DATE_KEY, logDateTime);
	}

	private void initialize() throws IOException {
		// Values missing from the file get defaults, so common.appId is never absent from later
		// merges.
		commonSettingValuesMap = ResourceUtils.getDefalutValuesForLog("BfLogger.properties");
		setDefaultValuesIfMissing();
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
		sdf.setTimeZone(DateUtils.UTC_TIME_ZONE);
		generateLogFileController();
		resetRelationalObjects();
	}

	private void setDefaultValuesIfMissing() {
		String defaultAppId = "MISSING_APP";
		String defaultLogVersion = "1.00";
		setDefaultValue("common.appId", defaultAppId);
		setDefaultValue("common.logVersion", defaultLogVersion);
	}

	private void setDefaultValue(String key, String defaultValue) {
		if (!commonSettingValuesMap.containsKey(key)) {
			commonSettingValuesMap.put(key, defaultValue);
		}
	}

	private void resetRelationalObjects() {
		queue = new BfLogQueue(fileController);
	}

	private void generateLogFileController() throws NumberFormatException, IOException {
		// Both settings must be present and numeric in BfLogger.properties, or construction fails
		// with a NumberFormatException.
		int rotateLines = Integer
				.parseInt(ResourceUtils.getStringProperty("BfLogger.properties", "rotateLines").toString());
		long remainingHours = Long
				.parseLong(ResourceUtils.getStringProperty("BfLogger.properties", "remainingHours").toString());
		// Hours become milliseconds, for example 24 gives 86,400,000.
		long remainingMilliSeconds = remainingHours * 60 * 60 * 1000;
		String appId = getMergedLog(new HashMap<String, String>()).get("common.appId");
		fileController = new JSONLogFileController(_logDirectory, appId, rotateLines, remainingMilliSeconds);
	}
}
