/*
 * Reads the page directory of a G3 fax TIFF through the native G3TiffJNI library and decodes
 * single pages to bitmap files. readFaxPageInfos asks the native side for a JSON description of
 * the file and turns each entry of its "IFD" array into a FaxPageInfo. decodeToBitmap then takes
 * one of those entries and hands its IFD offset, with both absolute paths, to the native decoder.
 * Both public methods check their arguments, and that the input file exists, before any native
 * call.
 */
package com.obvovan.mfc.g3tiff;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G3BitmapFactory
{
	/**
	 * Arguments are checked in order, so when several are null the message names the first one;
	 * only the input file's existence is checked, not the output's.
	 */
	public static void decodeToBitmap(File outputBmpFile, File inputTiffFile, FaxPageInfo faxPageInfo)
		throws FileNotFoundException
	{
		if (outputBmpFile == null)
			throw new IllegalArgumentException("args outputBmpFile=null");
		if (inputTiffFile == null)
			throw new IllegalArgumentException("args inputTiffFile=null");
		if (faxPageInfo == null)
			throw new IllegalArgumentException("args faxPageInfo=null");

		if (!inputTiffFile.exists())
			throw new FileNotFoundException("read from=" + inputTiffFile.getAbsolutePath());

		// The page is picked by its IFD offset, not by pageNumber, so the FaxPageInfo has to be
		// one read from this same input file.
		executeDecodeG3(outputBmpFile.getAbsolutePath(), inputTiffFile.getAbsolutePath(), faxPageInfo.ifdOffset);
	}

	public static List<FaxPageInfo> readFaxPageInfos(File file)
		throws G3BitmapException, FileNotFoundException
	{
		if (file == null)
			throw new IllegalArgumentException("args file=null");

		if (!file.exists())
			throw new FileNotFoundException("read from=" + file.getAbsolutePath());

		String jsonFaxInfo = executeGetFileInfo(file.getAbsolutePath());
		try
		{
			JSONObject jsonObject = new JSONObject(jsonFaxInfo);
			// getInt throws JSONException when "result" is missing or not numeric; any nonzero
			// code is reported as it is, e.g. result 3 gives "analyze error(3)".
			int result = jsonObject.getInt("result");
			if (result != 0)
				throw new G3BitmapException("analyze error(" + result + ")");

			JSONArray array = jsonObject.getJSONArray("IFD");
			List<FaxPageInfo> ret = new ArrayList<>();
			// Entries keep the array order, and all seven keys are required, so one missing or
			// non-numeric key fails the whole call rather than skipping that page.
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject ifd = array.getJSONObject(i);
				FaxPageInfo faxPageInfo = new FaxPageInfo();
				faxPageInfo.ifdOffset = ifd.getInt("IFDOffset");
				faxPageInfo.imageLength = ifd.getInt("ImageLength");
				faxPageInfo.imageWidth = ifd.getInt("ImageWidth");
				faxPageInfo.samplesPerPixel = ifd.getInt("SamplesPerPixel");
				faxPageInfo.pageNumber = ifd.getInt("PageNumber");
				faxPageInfo.xResolution = ifd.getInt("XResolution");
				faxPageInfo.yResolution = ifd.getInt("YResolution");
				ret.add(faxPageInfo);
			}

			return ret;
		}
		catch (JSONException e)
		{
			// JSON parse and lookup failures are wrapped with their cause, so callers only handle
			// G3BitmapException here.
			throw new G3BitmapException("analyze error1", e);
		}
	}

	private static String executeGetFileInfo(String path)
	{
		return G3TiffJNI.executeGetFileInfo(path);
	}

	private static void executeDecodeG3(String filename, String extractTo, int pageNumber)
	{
		G3TiffJNI.executeDecodeG3(filename, extractTo, pageNumber);
	}
}
