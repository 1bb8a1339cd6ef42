package com.obvovan.mfc.g3tiff;

/**
 * One entry of the "IFD" array in the file info JSON returned by the native library.
 */
public class FaxPageInfo
{
	/**
	 * Fields are package-private so G3BitmapFactory can fill them straight from the JSON keys.
	 */
	int ifdOffset;
	int imageLength;
	int imageWidth;
	int samplesPerPixel;
	int pageNumber;
	int xResolution;
	int yResolution;

	public int getPageNumber()
	{
		return pageNumber;
	}

	@Override
	public String toString()
	{
		// Uses the JSON key names so logged output matches the native file info.
		return new StringBuffer()
			.append("IFDOffset=" + ifdOffset)
			.append(", ImageLength=" + imageLength)
			.append(", ImageWidth=" + imageWidth)
			.append(", SamplesPerPixel=" + samplesPerPixel)
			.append(", PageNumber=" + pageNumber)
			.append(", XResolution=" + xResolution)
			.append(", YResolution=" + yResolution)
			.toString();
	}
}
