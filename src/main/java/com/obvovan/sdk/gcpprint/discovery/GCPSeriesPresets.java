/*
 * Holds fixed, read-only capability lists and limits for GCP printers as static constants, each
 * list wrapped unmodifiable so that any attempt by a caller to add, remove or set entries throws
 * UnsupportedOperationException.
 */
package com.obvovan.sdk.gcpprint.discovery;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GCPSeriesPresets {
	/**
	 * Arrays.asList gives a fixed-size list and the unmodifiable wrapper also blocks set, so every
	 * caller can share these constants without copying them.
	 */
	public static final List<MediaSize> GCP_MEDIASIZES = Collections.unmodifiableList(Arrays.asList(
			MediaSize.A4,
			MediaSize.Letter,
			MediaSize.Legal
	));
	
	public static final List<PrintMediaType> GCP_MEDIATYPES = Collections.unmodifiableList(Arrays.asList(
			PrintMediaType.Plain
	));
	
	public static final List<ColorProcessing> GCP_COLORS = Collections.unmodifiableList(Arrays.asList(
			ColorProcessing.BlackAndWhite
	));
	
	public static final List<Duplex> GCP_DUPLICES = Collections.unmodifiableList(Arrays.asList(
			Duplex.Simplex
	));
	
	public static final List<PrintQuality> GCP_QUALITIES = Collections.unmodifiableList(Arrays.asList(
			PrintQuality.Draft,
			PrintQuality.Document,
			PrintQuality.WebPage,
			PrintQuality.Photographic
	));
	
	/**
	 * Two resolutions, each built with the same value for both arguments.
	 */
	public static final List<Resolution> GCP_RESOLUTIONS = Collections.unmodifiableList(Arrays.asList(
			new Resolution(150,150),
			new Resolution(300,300)
	));
	
	public static final List<PrintMargin> GCP_PRINTMARGINS = Collections.unmodifiableList(Arrays.asList(
			PrintMargin.Normal,
			PrintMargin.Borderless
	));
	
	public static final List<PrintColorMatching> GCP_COLORMATCHINGS = Collections.unmodifiableList(Arrays.asList(
			PrintColorMatching.ContentOriginal
	));
	
	public static final List<PrintOrientation> GCP_ORIENTATIONS = Collections.unmodifiableList(Arrays.asList(
			PrintOrientation.AutoRotation
	));

	public static final List<PrintScale> GCP_SCALES = Collections.unmodifiableList(Arrays.asList(
			PrintScale.FitToPrintableArea
	));
	
	public static final List<ContentType> GCP_CONTENTS = Collections.unmodifiableList(Arrays.asList(
			ContentType.IMAGE_JPEG
	));
	
	public static final List<PrintFeedMode> GCP_FEEDMODES = Collections.unmodifiableList(Arrays.asList(
			PrintFeedMode.Free,
			PrintFeedMode.FixedPage,
			PrintFeedMode.EndOfPage,
			PrintFeedMode.EndOfPageRetract
	));
	
	/**
	 * An anonymous ArrayList subclass fills itself in its instance initializer before being
	 * wrapped; with DENSITY_MAX at 10 the loop adds 0 through 9, so the list holds ten entries and
	 * 10 itself is not included.
	 */
	public static final List<Integer> GCP_DENSITIES = Collections.unmodifiableList(new ArrayList<Integer>(){

		// Declared because the anonymous subclass inherits ArrayList's Serializable.
		private static final long serialVersionUID = 1L;
		private static final int DENSITY_MAX = 10;

		{
			for (int i = 0; i < DENSITY_MAX; i++) {
				add(i);
			}
		}
	});
	
	public static final int GCP_COPYCOUNT = 99;
}
