package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.presets.SkipTrayConstraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a printer supports. The tray lists and resolution tables start empty; the other lists are
 * set from presets when the device is described.
 */
public class PrintCapabilities implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These lists are null until presets fill them, unlike the tray lists and tables below.
     */
    public List<MediaSize> paperSizes;
    public List<PrintMediaType> mediaTypes;
    public List<ColorProcessing> colorTypes;
    public List<Duplex> duplices;
    public List<PrintQuality> qualities;
    public List<Resolution> resolutions;
    public List<PrintMargin> margins;
    public List<PrintColorMatching> colorMatchings;
    public List<PrintOrientation> orientations;
    public List<PrintScale> scales;
    public List<ContentType> printableContents;
    /**
     * This is 0 until it is set.
     */
    public int maxCopyCount;

    /**
     * The tray lists start empty, not null, so they can be added to directly.
     */
    public List<PaperFeedingTray> paperFeedingTrays = new ArrayList<>();
    public List<PaperEjectionTray> paperEjectionTray = new ArrayList<>();

    /** Resolution by media type and quality, for each raster format the device takes. */
    public Map<PrintMediaType, Map<PrintQuality, Resolution>> outputResolutions = new HashMap<>();
    /**
     * Each raster format has its own table. A lookup needs both the media type and the quality; a
     * missing pair gives null.
     */
    public Map<PrintMediaType, Map<PrintQuality, Resolution>> pwgrasterOutputResolutions = new HashMap<>();
    public Map<PrintMediaType, Map<PrintQuality, Resolution>> pwgraster2OutputResolutions = new HashMap<>();

    public PrintOutputFaceDirection faceDirection;
    public SkipTrayConstraint skipTrayConstraint;

    /** Whether the device prints landscape pages without the app rotating them. */
    public boolean isBrIPrintDxNoRotateSupported;
    /**
     * This is null until set, like the other preset lists.
     */
    public List<MediaSize> landscapePaperSizes;
}
