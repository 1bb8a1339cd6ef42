/*
 * Appends each log map as one JSON line ending in CRLF to a single current file named by the base
 * in the given directory. Once the line count reaches the row limit, the file is moved into a
 * "ready" subdirectory with a UTC timestamp suffix, and the uploader is handed that directory.
 * Files in "ready" older than the retention period are deleted at construction and on every flush.
 * clear() removes both the current file and everything waiting in "ready".
 */
package com.obvovan.bflog.queue;

import com.obvovan.bflog.adapter.impl.Uploader;
import com.obvovan.bflog.adapter.interfaces.IUploader;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateUtils;

public class JSONLogFileController {

	private FileWriter appendWriter;
	/**
	 * Null until the first append, which counts the lines already in an existing file so a restart
	 * continues the count.
	 */
	private Integer currentLines;
	private final ObjectMapper mapper = new ObjectMapper();
	private final IUploader uploader = Uploader.getInstance();
	private final String _path;
	private final String _fileBase;
	private final long _remainingMilliSeconds;
	private final long _rowsInFile;
	private final SimpleDateFormat sdf;
	private final File currentLogFile;

	public JSONLogFileController(String path, String fileBase, long rowsInFile, long remainingMilliSeconds) {
		super();
		_path = path;
		_fileBase = fileBase;
		_remainingMilliSeconds = remainingMilliSeconds;
		_rowsInFile = rowsInFile;
		sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		sdf.setTimeZone(DateUtils.UTC_TIME_ZONE);

		deleteOldFiles();

		// Without this, writeValue would close the writer before the line break is written.
		mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
		currentLogFile = getCurrentLogFile();
	}

	/**
	 * Opens and closes the writer on every call, so no file handle is held between records.
	 */
	void append(Map<String, String> logs) throws Exception {
		synchronized (this) {
			if (currentLines == null) {
				currentLines = currentLogFile.exists() ? FileUtils.readLines(currentLogFile).size() : 0;
			}
			checkAndRotate();
			open();
			try {
				mapper.writeValue(appendWriter, logs);
				appendWriter.write("\r\n");
				currentLines += 1;
			} finally {
				close();
			}
		}
	}

	void flush() throws IOException {
		deleteOldFiles();
		FileUtils.moveFile(currentLogFile, getRotatedFile());
		currentLines = 0;
		uploader.upload(getUploadDir());
	}

	void clear() {
		FileUtils.deleteQuietly(currentLogFile);
		currentLines = 0;
		File uploadDir = getUploadDir();
		for (File f : uploadDir.listFiles()) {
			FileUtils.deleteQuietly(f);
		}
	}

	/**
	 * The check runs before writing. With a limit of 1000, the 1001st record triggers rotation and
	 * becomes line one of a fresh file.
	 */
	private void checkAndRotate() throws IOException {
		if (currentLines >= _rowsInFile) {
			flush();
		}
	}

	private void open() throws IOException {
		if (!currentLogFile.exists()) {
			currentLogFile.getParentFile().mkdirs();
			currentLogFile.createNewFile();
		}
		appendWriter = new FileWriter(currentLogFile, true);
	}

	private void close() throws IOException {
		if (appendWriter != null) {
			appendWriter.close();
		}
	}

	private File getCurrentLogFile() {
		return new File(_path, _fileBase);
	}

	private File getRotatedFile() {
		File dir = getUploadDir();
		// The name uses millisecond precision, for example base.20240101120000123, so two
		// rotations within the same millisecond would collide.
		return new File(dir.getPath(), String.format("%s.%s", _fileBase, sdf.format(new Date())));
	}

	private File getUploadDir() {
		File uploadReadyDir = new File(_path, "ready");
		if (!uploadReadyDir.exists()) {
			uploadReadyDir.mkdirs();
		}
		return uploadReadyDir;
	}

	private void deleteOldFiles() {
		File dir = getUploadDir();
		for (File f : dir.listFiles()) {
			if (isDeleteTargetFile(f)) {
				f.delete();
			}
		}
	}

	private boolean isDeleteTargetFile(File f) {
		// Ages are measured from last-modified time, so rotated files count from when they were
		// last written.
		return System.currentTimeMillis() - f.lastModified() > _remainingMilliSeconds;
	}
}
