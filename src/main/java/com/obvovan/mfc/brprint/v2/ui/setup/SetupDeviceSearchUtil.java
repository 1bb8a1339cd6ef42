/*
 * Keeps a fixed catalog of printer model names, each tagged with a SetupDeviceType, and returns
 * the entries that match a typed search keyword. searchDevices rejects keywords holding anything
 * but ASCII letters, digits, whitespace and hyphens, then strips separators and upper-cases the
 * rest. It then takes one of three paths: an empty keyword lists everything, an all-digit keyword
 * is compared with each name's digits, and any other keyword becomes a regex over the name without
 * separators. Every path drops entries refused by isDeviceAvailable, and matches at the start of a
 * name come before matches elsewhere, each group sorted by name.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import static com.obvovan.mfc.brprint.v2.ui.setup.SetupDeviceSearchUtil.SetupDeviceType.MOBILE_CONNECT;
import static com.obvovan.mfc.brprint.v2.ui.setup.SetupDeviceSearchUtil.SetupDeviceType.PHYSICAL_BUTTON_WITH_LCD;
import static com.obvovan.mfc.brprint.v2.ui.setup.SetupDeviceSearchUtil.SetupDeviceType.PHYSICAL_BUTTON_WITH_LED;
import static com.obvovan.mfc.brprint.v2.ui.setup.SetupDeviceSearchUtil.SetupDeviceType.UNSUPPORT;
import static com.obvovan.mfc.brprint.v2.ui.setup.SetupDeviceSearchUtil.SetupDeviceType.UNSUPPORTED_MODEL;

import R.DeviceTypeUtil;

import android.text.TextUtils;

import com.obvovan.mfc.brprint.generic.ModelReleaseDates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static members, with no per-instance state. The supportedDevices catalog is read by
 * every search. searchDevices drives the helpers in turn: buildSearchEntries derives per-entry
 * search keys, isDeviceAvailable hides some names, extractLetters and extractDigits split the
 * keyword, and sortByName orders each result group. Because the catalog is built once and searches
 * only read it, searches need no setup call and no particular order.
 */
public class SetupDeviceSearchUtil {

    /**
     * Category tag carried by each DeviceEntry. No search code in this class reads it, so entries
     * of every category, including UNSUPPORT and UNSUPPORTED_MODEL, come back from searchDevices.
     * The caller must branch on deviceType to decide what a found model can do.
     */
    public enum SetupDeviceType {
        UNVAILABLE,
        /**
         * Tag of the large majority of catalog entries, from MFC-J491DW onward, interleaved with
         * UNSUPPORTED_MODEL runs.
         */
        UNSUPPORT,
        /**
         * Tag of the DCP-T220 pair at the head of the catalog and of the DCP-J125 block. It also
         * marks many shorter runs further down, placed between UNSUPPORT entries.
         */
        UNSUPPORTED_MODEL,
        VIRTUAL_BUTTON_ON_LCD,
        /**
         * Tag of the block running from DCP-T520W to MFC-T925DW.
         */
        PHYSICAL_BUTTON_WITH_LCD,
        /**
         * Tag of the block running from DCP-T420W to DCP-T428W, near the head of the catalog.
         */
        PHYSICAL_BUTTON_WITH_LED,
        /**
         * Tag of the block that follows the PHYSICAL_BUTTON_WITH_LCD entries and of a later run
         * that starts at MFC-L9610CDN and ends at HL-EX470W.
         */
        MOBILE_CONNECT
    }

    /**
     * Pairs one model name with its category. Both fields are public and writable. searchDevices
     * returns these same objects rather than copies, so a write through a result changes the
     * catalog that every later search reads.
     */
    public static class DeviceEntry {

        public DeviceEntry(SetupDeviceType deviceType, @NonNull String deviceName) {
            // Lombok places its generated null check for deviceName after this super() call and
            // before either field is assigned, so a rejected entry is never half-built.
            super();
            this.deviceType = deviceType;
            this.deviceName = deviceName;
        }

        /**
         * Category exactly as passed to the constructor. Nothing in this class reads it, so it
         * never filters or orders search results.
         */
        public SetupDeviceType deviceType;
        /**
         * Must stay non-null: buildSearchEntries calls replaceAll on it and sortByName calls
         * compareTo on it. Lombok checks only the constructor argument, not later writes to this
         * public field.
         */
        @NonNull
        public String deviceName;
    }

    // @formatter:off
    public final static List<DeviceEntry> supportedDevices = Arrays.asList(
            // UNSUPPORTED_MODEL
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-T220"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-T225"),

            // PHYSICAL_BUTTON_WITH_LED
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LED, "DCP-T420W"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LED, "DCP-T425W"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LED, "DCP-T426W"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LED, "DCP-T428W"),

            // PHYSICAL_BUTTON_WITH_LCD
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "DCP-T520W"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "DCP-T525W"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "DCP-T720DW"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "DCP-T725DW"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "DCP-T820DW"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "DCP-T825DW"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "MFC-T920DW"),
            new DeviceEntry(PHYSICAL_BUTTON_WITH_LCD, "MFC-T925DW"),

            // MOBILE_CONNECT
            new DeviceEntry(MOBILE_CONNECT, "DCP-J526N"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J914N"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J926N-B"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J926N-W"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J1050DW"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J1140DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J739DN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J739DWN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J904N"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J939DN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J939DWN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J1010DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J1012DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J1170DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J5855DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J5955DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J6555DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J6955DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J6957DW"),
            new DeviceEntry(MOBILE_CONNECT, "HL-J6010DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J1205W"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J1215W"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4335DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4340DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4345DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4440DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4440N"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4535DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4540DW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4540N"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-J4940DN"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J1200N"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J1200W"),
            new DeviceEntry(MOBILE_CONNECT, "DCP-J4140N"),

            // UNSUPPORTED_MODEL
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-J125"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J220"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J410"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J700D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J700DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J800D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J800DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J805D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-T310"),

            // UNSUPPORT
            new DeviceEntry(UNSUPPORT, "MFC-J491DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J493DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J497DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J572DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J572N"),
            new DeviceEntry(UNSUPPORT, "MFC-J738DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J738DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J838DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J838DWN"),
            new DeviceEntry(UNSUPPORT, "Rocket Box"),
            new DeviceEntry(UNSUPPORT, "DCP-J772DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J774DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J690DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J890DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J895DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J893N"),
            new DeviceEntry(UNSUPPORT, "DCP-J972N"),
            new DeviceEntry(UNSUPPORT, "DCP-J973N-B"),
            new DeviceEntry(UNSUPPORT, "DCP-J973N-W"),
            new DeviceEntry(UNSUPPORT, "MFC-J998DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J998DWN"),
            new DeviceEntry(UNSUPPORT, "DCP-J988N"),
            new DeviceEntry(UNSUPPORT, "MFC-J1500N"),
            new DeviceEntry(UNSUPPORT, "DCP-J1100DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J995DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J1300DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J995DW XL"),
            new DeviceEntry(UNSUPPORT, "MFC-J815DW XL"),
            new DeviceEntry(UNSUPPORT, "MFC-J805DW"),
            new DeviceEntry(UNSUPPORT, "DCP-T510W"),
            new DeviceEntry(UNSUPPORT, "DCP-T710W"),
            new DeviceEntry(UNSUPPORT, "MFC-T810W"),
            new DeviceEntry(UNSUPPORT, "MFC-T910DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J577N"),
            new DeviceEntry(UNSUPPORT, "MFC-J898N"),
            new DeviceEntry(UNSUPPORT, "DCP-J978N-B"),
            new DeviceEntry(UNSUPPORT, "DCP-J978N-W"),
            new DeviceEntry(UNSUPPORT, "MFC-J1605DN"),
            new DeviceEntry(UNSUPPORT, "DCP-J582N"),
            new DeviceEntry(UNSUPPORT, "DCP-J981N"),
            new DeviceEntry(UNSUPPORT, "DCP-J982N-B"),
            new DeviceEntry(UNSUPPORT, "DCP-J982N-W"),
            new DeviceEntry(UNSUPPORT, "MFC-J903N"),
            new DeviceEntry(UNSUPPORT, "DCP-J587N"),
            new DeviceEntry(UNSUPPORT, "DCP-J987N-B"),
            new DeviceEntry(UNSUPPORT, "DCP-J987N-W"),
            new DeviceEntry(UNSUPPORT, "MFC-J5330DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5335DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5630CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5730DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J2330DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J2730DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5830DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5930DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6530DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6580CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6730DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6930DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6980CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J3530DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J3930DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6535DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6935DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6995CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6583CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6983CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5845DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5845DW XL"),
            new DeviceEntry(UNSUPPORT, "MFC-J5945DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6545DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6545DW XL"),
            new DeviceEntry(UNSUPPORT, "MFC-J6945DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6997CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6999CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6947DW"),
            new DeviceEntry(UNSUPPORT, "HL-J6000DW"),
            new DeviceEntry(UNSUPPORT, "HL-J6000CDW"),
            new DeviceEntry(UNSUPPORT, "HL-J6100DW"),
            new DeviceEntry(UNSUPPORT, "MFC-T4500DW"),
            new DeviceEntry(UNSUPPORT, "HL-T4000DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J245"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J720D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J720DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-J100"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-T300"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J705D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J705DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J710D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-J710DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L5000D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-5580D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-5585D"),
            new DeviceEntry(UNSUPPORT, "HL-L5102DW"),
            new DeviceEntry(UNSUPPORT, "HL-L5100DN"),
            new DeviceEntry(UNSUPPORT, "HL-L5050DN"),
            new DeviceEntry(UNSUPPORT, "HL-5590DN"),
            new DeviceEntry(UNSUPPORT, "HL-L5200DW"),
            new DeviceEntry(UNSUPPORT, "HL-L5202DW"),
            new DeviceEntry(UNSUPPORT, "HL-L6200DW"),
            new DeviceEntry(UNSUPPORT, "HL-L6202DW"),
            new DeviceEntry(UNSUPPORT, "HL-L6250DN"),
            new DeviceEntry(UNSUPPORT, "HL-5595DN"),
            new DeviceEntry(UNSUPPORT, "HL-L6250DW"),
            new DeviceEntry(UNSUPPORT, "HL-L6300DW"),
            new DeviceEntry(UNSUPPORT, "HL-L6400DW"),
            new DeviceEntry(UNSUPPORT, "HL-L6400DWX"),
            new DeviceEntry(UNSUPPORT, "HL-L6402DW"),
            new DeviceEntry(UNSUPPORT, "HL-L5100DNT"),
            new DeviceEntry(UNSUPPORT, "HL-L5200DWT"),
            new DeviceEntry(UNSUPPORT, "HL-L6200DWT"),
            new DeviceEntry(UNSUPPORT, "HL-L6300DWT"),
            new DeviceEntry(UNSUPPORT, "HL-L6400DWT"),
            new DeviceEntry(UNSUPPORT, "HL-L6400DWG"),
            new DeviceEntry(UNSUPPORT, "HL-L6450DW"),
            new DeviceEntry(UNSUPPORT, "HL-5595DNH"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-L5500D"),
            new DeviceEntry(UNSUPPORT, "DCP-L5500DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L5502DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L5600DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L5602DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L5650DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L5652DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L6600DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5700DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5702DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5705DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5700DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8530DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8535DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L5750DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5755DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8540DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L5800DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5802DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5850DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5900DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L5902DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6700DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6702DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6750DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6800DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6800DW CONSIP"),
            new DeviceEntry(UNSUPPORT, "MFC-L6800DW CSP2"),
            new DeviceEntry(UNSUPPORT, "MFC-L6900DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6900DWX"),
            new DeviceEntry(UNSUPPORT, "MFC-L6902DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6950DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6950DW CSP"),
            new DeviceEntry(UNSUPPORT, "MFC-L6970DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L6900DWG"),
            new DeviceEntry(UNSUPPORT, "HL-L9300CDWTT"),
            new DeviceEntry(UNSUPPORT, "HL-L8260CDN"),
            new DeviceEntry(UNSUPPORT, "HL-L8260CDW"),
            new DeviceEntry(UNSUPPORT, "HL-L8360CDW"),
            new DeviceEntry(UNSUPPORT, "HL-L8360CDWT"),
            new DeviceEntry(UNSUPPORT, "HL-L9310CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-L8410CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L8610CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L8690CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L8895CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L8900CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L8905CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L9570CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L9577CDW"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-L9610CDN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-L9630CDN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-L9635CDN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-L9670CDN"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-EX670"),
            new DeviceEntry(MOBILE_CONNECT, "MFC-EX670W"),
            new DeviceEntry(MOBILE_CONNECT, "HL-L9410CDN"),
            new DeviceEntry(MOBILE_CONNECT, "HL-L9430CDN"),
            new DeviceEntry(MOBILE_CONNECT, "HL-L9470CDN"),
            new DeviceEntry(MOBILE_CONNECT, "HL-EX470W"),
            new DeviceEntry(UNSUPPORT, "HL-L3210CW"),
            new DeviceEntry(UNSUPPORT, "HL-L3230CDN"),
            new DeviceEntry(UNSUPPORT, "HL-L3230CDW"),
            new DeviceEntry(UNSUPPORT, "HL-3160CDW"),
            new DeviceEntry(UNSUPPORT, "HL-L3270CDW"),
            new DeviceEntry(UNSUPPORT, "HL-3190CDW"),
            new DeviceEntry(UNSUPPORT, "HL-L3290CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-L3510CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-L3517CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-L3550CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-L3551CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-9030CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-L3710CW"),
            new DeviceEntry(UNSUPPORT, "MFC-L3730CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-L3735CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-9150CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-L3750CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L3745CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L3770CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-9350CDW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2310D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2312D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2330D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2335D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-B2000D"),
            new DeviceEntry(UNSUPPORT, "HL-B2050DN"),
            new DeviceEntry(UNSUPPORT, "HL-L2325DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2350DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2357DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2352DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2350DWR"),
            new DeviceEntry(UNSUPPORT, "HL-L2351DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2370DN"),
            new DeviceEntry(UNSUPPORT, "HL-L2372DN"),
            new DeviceEntry(UNSUPPORT, "HL-L2370DNR"),
            new DeviceEntry(UNSUPPORT, "HL-L2371DN"),
            new DeviceEntry(UNSUPPORT, "HL-2590DN"),
            new DeviceEntry(UNSUPPORT, "HL-L2370DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2370DWXL"),
            new DeviceEntry(UNSUPPORT, "HL-L2375DW"),
            new DeviceEntry(UNSUPPORT, "HL-B2080DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2375DWR"),
            new DeviceEntry(UNSUPPORT, "HL-L2376DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2385DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2386DW"),
            new DeviceEntry(UNSUPPORT, "HL-2595DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-L2510D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-L2512D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-L2535D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-B7500D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-B7700D"),
            new DeviceEntry(UNSUPPORT, "HL-L2390DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2530DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2537DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2532DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2530DWR"),
            new DeviceEntry(UNSUPPORT, "DCP-L2531DW"),
            new DeviceEntry(UNSUPPORT, "DCP-7090DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2535DW"),
            new DeviceEntry(UNSUPPORT, "DCP-B7520DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2550DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L2552DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L2550DNR"),
            new DeviceEntry(UNSUPPORT, "DCP-L2551DN"),
            new DeviceEntry(UNSUPPORT, "DCP-7190DN"),
            new DeviceEntry(UNSUPPORT, "DCP-B7530DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L2550DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2551DW"),
            new DeviceEntry(UNSUPPORT, "DCP-7190DW"),
            new DeviceEntry(UNSUPPORT, "DCP-B7535DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2395DW"),
            new DeviceEntry(UNSUPPORT, "DCP-7195DW"),
            new DeviceEntry(UNSUPPORT, "MFC-7890DN"),
            new DeviceEntry(UNSUPPORT, "MFC-B7710DN"),
            new DeviceEntry(UNSUPPORT, "MFC-B7720DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2690DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2690DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-L2710DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2712DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2710DNR"),
            new DeviceEntry(UNSUPPORT, "MFC-L2710DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2717DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2712DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2710DWR"),
            new DeviceEntry(UNSUPPORT, "MFC-B7715DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2713DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2715DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2716DW"),
            new DeviceEntry(UNSUPPORT, "FAX-L2710DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2730DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2732DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2730DWR"),
            new DeviceEntry(UNSUPPORT, "MFC-L2730DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2750DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2750DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-L2750DWR"),
            new DeviceEntry(UNSUPPORT, "MFC-L2751DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2752DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2770DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2771DW"),
            new DeviceEntry(UNSUPPORT, "MFC-7895DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2300"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2300D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2320D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-L2321D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-2260"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-2260D"),
            new DeviceEntry(UNSUPPORT, "HL-L2340DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2360DN"),
            new DeviceEntry(UNSUPPORT, "HL-L2361DN"),
            new DeviceEntry(UNSUPPORT, "HL-2560DN"),
            new DeviceEntry(UNSUPPORT, "HL-L2360DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2365DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2366DW"),
            new DeviceEntry(UNSUPPORT, "HL-2569DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2305W"),
            new DeviceEntry(UNSUPPORT, "HL-L2315DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-7080"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-L2500D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-L2520D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-7080D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-7380"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-L2700D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-L2701D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-7480D"),
            new DeviceEntry(UNSUPPORT, "DCP-L2520DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2540DN"),
            new DeviceEntry(UNSUPPORT, "DCP-7180DN"),
            new DeviceEntry(UNSUPPORT, "DCP-L2540DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2541DW"),
            new DeviceEntry(UNSUPPORT, "DCP-7189DW"),
            new DeviceEntry(UNSUPPORT, "HL-L2380DW"),
            new DeviceEntry(UNSUPPORT, "DCP-L2560DW"),
            new DeviceEntry(UNSUPPORT, "MFC-7880DN"),
            new DeviceEntry(UNSUPPORT, "FAX-L2700DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2700DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2700DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2680W"),
            new DeviceEntry(UNSUPPORT, "MFC-L2685DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2705DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2707DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2703DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2701DW"),
            new DeviceEntry(UNSUPPORT, "MFC-7889DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2720DW"),
            new DeviceEntry(UNSUPPORT, "MFC-L2720DN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2740DW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1510"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1510E"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1510R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1511"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1512"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1512E"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1512R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1514"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1518"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1519"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1810"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1810E"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1810R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1811"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1813"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1815"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1816"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1815R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1818"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1819"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1601"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1602"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1602R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1608"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-1619"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1900"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1901"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1905"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1906"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-1908"),
            new DeviceEntry(UNSUPPORT, "HL-1212W"),
            new DeviceEntry(UNSUPPORT, "HL-1210W"),
            new DeviceEntry(UNSUPPORT, "HL-1210WVB"),
            new DeviceEntry(UNSUPPORT, "HL-1212WVB"),
            new DeviceEntry(UNSUPPORT, "HL-1210WR"),
            new DeviceEntry(UNSUPPORT, "HL-1212WR"),
            new DeviceEntry(UNSUPPORT, "HL-1210WE"),
            new DeviceEntry(UNSUPPORT, "HL-1212WE"),
            new DeviceEntry(UNSUPPORT, "HL-1211W"),
            new DeviceEntry(UNSUPPORT, "HL-1218W"),
            new DeviceEntry(UNSUPPORT, "HL-1222WE"),
            new DeviceEntry(UNSUPPORT, "HL-1223WE"),
            new DeviceEntry(UNSUPPORT, "HL-1223WR"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1110"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1110E"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1110R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1112"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1112E"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1112R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1111"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1118"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1200"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1201"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1202"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1202R"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-1208"),
            new DeviceEntry(UNSUPPORT, "DCP-1612W"),
            new DeviceEntry(UNSUPPORT, "DCP-1617NW"),
            new DeviceEntry(UNSUPPORT, "DCP-1610W"),
            new DeviceEntry(UNSUPPORT, "DCP-1610WVB"),
            new DeviceEntry(UNSUPPORT, "DCP-1612WVB"),
            new DeviceEntry(UNSUPPORT, "DCP-1610WR"),
            new DeviceEntry(UNSUPPORT, "DCP-1612WR"),
            new DeviceEntry(UNSUPPORT, "DCP-1610WE"),
            new DeviceEntry(UNSUPPORT, "DCP-1612WE"),
            new DeviceEntry(UNSUPPORT, "DCP-1615NW"),
            new DeviceEntry(UNSUPPORT, "DCP-1616NW"),
            new DeviceEntry(UNSUPPORT, "DCP-1618W"),
            new DeviceEntry(UNSUPPORT, "DCP-1622WE"),
            new DeviceEntry(UNSUPPORT, "DCP-1623WE"),
            new DeviceEntry(UNSUPPORT, "DCP-1623WR"),
            new DeviceEntry(UNSUPPORT, "MFC-1910W"),
            new DeviceEntry(UNSUPPORT, "MFC-1912WR"),
            new DeviceEntry(UNSUPPORT, "MFC-1910WE"),
            new DeviceEntry(UNSUPPORT, "MFC-1911W"),
            new DeviceEntry(UNSUPPORT, "MFC-1911NW"),
            new DeviceEntry(UNSUPPORT, "MFC-1915W"),
            new DeviceEntry(UNSUPPORT, "MFC-1916NW"),
            new DeviceEntry(UNSUPPORT, "MFC-1919NW"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DCP-8110D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-5440D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "HL-5445D"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-7240"),
            new DeviceEntry(UNSUPPORTED_MODEL, "MFC-7290"),
            new DeviceEntry(UNSUPPORTED_MODEL, "ADS-2000"),
            new DeviceEntry(UNSUPPORTED_MODEL, "ADS-2100"),
            new DeviceEntry(UNSUPPORTED_MODEL, "ADS-2000e"),
            new DeviceEntry(UNSUPPORTED_MODEL, "ADS-2100e"),
            new DeviceEntry(UNSUPPORTED_MODEL, "ADS-2200"),
            new DeviceEntry(UNSUPPORT, "ADS-2700W"),
            new DeviceEntry(UNSUPPORT, "ADS-2400N"),
            new DeviceEntry(UNSUPPORT, "ADS-2800W"),
            new DeviceEntry(UNSUPPORT, "ADS-3000N"),
            new DeviceEntry(UNSUPPORT, "ADS-3600W"),
            new DeviceEntry(UNSUPPORTED_MODEL, "ADS-1200"),
            new DeviceEntry(UNSUPPORTED_MODEL, "ADS-1190"),
            new DeviceEntry(UNSUPPORT, "ADS-1250W"),
            new DeviceEntry(UNSUPPORT, "ADS-1700W"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DS-640"),
            new DeviceEntry(UNSUPPORTED_MODEL, "DS-740D"),
            new DeviceEntry(UNSUPPORT, "DS-940DW"),
            new DeviceEntry(UNSUPPORT, "MDS-940DW"),
            new DeviceEntry(UNSUPPORT, "DCP-365CN"),
            new DeviceEntry(UNSUPPORT, "DCP-373CW"),
            new DeviceEntry(UNSUPPORT, "DCP-375CW"),
            new DeviceEntry(UNSUPPORT, "DCP-377CW"),
            new DeviceEntry(UNSUPPORT, "DCP-390CN"),
            new DeviceEntry(UNSUPPORT, "DCP-395CN"),
            new DeviceEntry(UNSUPPORT, "DCP-535CN"),
            new DeviceEntry(UNSUPPORT, "DCP-585CW"),
            new DeviceEntry(UNSUPPORT, "DCP-595CN"),
            new DeviceEntry(UNSUPPORT, "DCP-6690CW"),
            new DeviceEntry(UNSUPPORT, "DCP-7045N"),
            new DeviceEntry(UNSUPPORT, "DCP-7045NR"),
            new DeviceEntry(UNSUPPORT, "DCP-7055W"),
            new DeviceEntry(UNSUPPORT, "DCP-7055WR"),
            new DeviceEntry(UNSUPPORT, "DCP-7065DN"),
            new DeviceEntry(UNSUPPORT, "DCP-7065DNR"),
            new DeviceEntry(UNSUPPORT, "DCP-7070DW"),
            new DeviceEntry(UNSUPPORT, "DCP-7070DWR"),
            new DeviceEntry(UNSUPPORT, "DCP-8065DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8080DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8085DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8110DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8112DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8150DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8152DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8155DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8157DN"),
            new DeviceEntry(UNSUPPORT, "DCP-8250DN"),
            new DeviceEntry(UNSUPPORT, "DCP-9010CN"),
            new DeviceEntry(UNSUPPORT, "DCP-9015CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-9017CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-9020CDN"),
            new DeviceEntry(UNSUPPORT, "DCP-9020CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-9022CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-9040CN"),
            new DeviceEntry(UNSUPPORT, "DCP-9042CDN"),
            new DeviceEntry(UNSUPPORT, "DCP-9045CDN"),
            new DeviceEntry(UNSUPPORT, "DCP-9055CDN"),
            new DeviceEntry(UNSUPPORT, "DCP-9270CDN"),
            new DeviceEntry(UNSUPPORT, "DCP-J105"),
            new DeviceEntry(UNSUPPORT, "DCP-J132N"),
            new DeviceEntry(UNSUPPORT, "DCP-J132W"),
            new DeviceEntry(UNSUPPORT, "DCP-J137N"),
            new DeviceEntry(UNSUPPORT, "DCP-J140W"),
            new DeviceEntry(UNSUPPORT, "DCP-J152N"),
            new DeviceEntry(UNSUPPORT, "DCP-J152W"),
            new DeviceEntry(UNSUPPORT, "DCP-J172W"),
            new DeviceEntry(UNSUPPORT, "DCP-J315W"),
            new DeviceEntry(UNSUPPORT, "DCP-J4110DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J4120DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J4210N"),
            new DeviceEntry(UNSUPPORT, "DCP-J4215N"),
            new DeviceEntry(UNSUPPORT, "DCP-J4220N"),
            new DeviceEntry(UNSUPPORT, "DCP-J4225N"),
            new DeviceEntry(UNSUPPORT, "DCP-J515N"),
            new DeviceEntry(UNSUPPORT, "DCP-J515W"),
            new DeviceEntry(UNSUPPORT, "DCP-J525N"),
            new DeviceEntry(UNSUPPORT, "DCP-J525W"),
            new DeviceEntry(UNSUPPORT, "DCP-J540N"),
            new DeviceEntry(UNSUPPORT, "DCP-J552DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J552N"),
            new DeviceEntry(UNSUPPORT, "DCP-J557N"),
            new DeviceEntry(UNSUPPORT, "DCP-J562DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J562N"),
            new DeviceEntry(UNSUPPORT, "DCP-J567N"),
            new DeviceEntry(UNSUPPORT, "DCP-J715N"),
            new DeviceEntry(UNSUPPORT, "DCP-J715W"),
            new DeviceEntry(UNSUPPORT, "DCP-J725DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J725N"),
            new DeviceEntry(UNSUPPORT, "DCP-J740N"),
            new DeviceEntry(UNSUPPORT, "DCP-J752DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J752N"),
            new DeviceEntry(UNSUPPORT, "DCP-J757N"),
            new DeviceEntry(UNSUPPORT, "DCP-J762N"),
            new DeviceEntry(UNSUPPORT, "DCP-J767N"),
            new DeviceEntry(UNSUPPORT, "DCP-J785DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J925DW"),
            new DeviceEntry(UNSUPPORT, "DCP-J925N"),
            new DeviceEntry(UNSUPPORT, "DCP-J940N"),
            new DeviceEntry(UNSUPPORT, "DCP-J952N"),
            new DeviceEntry(UNSUPPORT, "DCP-J957N"),
            new DeviceEntry(UNSUPPORT, "DCP-J962N"),
            new DeviceEntry(UNSUPPORT, "DCP-J963N"),
            new DeviceEntry(UNSUPPORT, "DCP-J968N"),
            new DeviceEntry(UNSUPPORT, "DCP-J973N"),
            new DeviceEntry(UNSUPPORT, "DCP-J978N"),
            new DeviceEntry(UNSUPPORT, "DCP-J982N"),
            new DeviceEntry(UNSUPPORT, "DCP-J983N"),
            new DeviceEntry(UNSUPPORT, "DCP-J987N"),
            new DeviceEntry(UNSUPPORT, "DCP-L2520DWR"),
            new DeviceEntry(UNSUPPORT, "DCP-L2540DNR"),
            new DeviceEntry(UNSUPPORT, "DCP-L2560DWR"),
            new DeviceEntry(UNSUPPORT, "DCP-L8400CDN"),
            new DeviceEntry(UNSUPPORT, "DCP-L8450CDW"),
            new DeviceEntry(UNSUPPORT, "DCP-T500W"),
            new DeviceEntry(UNSUPPORT, "DCP-T700W"),
            new DeviceEntry(UNSUPPORT, "FAX-7860DW"),
            new DeviceEntry(UNSUPPORT, "HL-1870N"),
            new DeviceEntry(UNSUPPORT, "HL-2135W"),
            new DeviceEntry(UNSUPPORT, "HL-2250DN"),
            new DeviceEntry(UNSUPPORT, "HL-2250DNR"),
            new DeviceEntry(UNSUPPORT, "HL-2270DW"),
            new DeviceEntry(UNSUPPORT, "HL-2275DW"),
            new DeviceEntry(UNSUPPORT, "HL-2280DW"),
            new DeviceEntry(UNSUPPORT, "HL-3070CW"),
            new DeviceEntry(UNSUPPORT, "HL-3075CW"),
            new DeviceEntry(UNSUPPORT, "HL-3140CW"),
            new DeviceEntry(UNSUPPORT, "HL-3142CW"),
            new DeviceEntry(UNSUPPORT, "HL-3150CDN"),
            new DeviceEntry(UNSUPPORT, "HL-3150CDW"),
            new DeviceEntry(UNSUPPORT, "HL-3152CDW"),
            new DeviceEntry(UNSUPPORT, "HL-3170CDW"),
            new DeviceEntry(UNSUPPORT, "HL-3172CDW"),
            new DeviceEntry(UNSUPPORT, "HL-3180CDW"),
            new DeviceEntry(UNSUPPORT, "HL-4040CN"),
            new DeviceEntry(UNSUPPORT, "HL-4050CDN"),
            new DeviceEntry(UNSUPPORT, "HL-4070CDW"),
            new DeviceEntry(UNSUPPORT, "HL-4140CN"),
            new DeviceEntry(UNSUPPORT, "HL-4150CDN"),
            new DeviceEntry(UNSUPPORT, "HL-4570CDW"),
            new DeviceEntry(UNSUPPORT, "HL-4570CDWT"),
            new DeviceEntry(UNSUPPORT, "HL-5070DN"),
            new DeviceEntry(UNSUPPORT, "HL-5250DN"),
            new DeviceEntry(UNSUPPORT, "HL-5270DN"),
            new DeviceEntry(UNSUPPORT, "HL-5280DW"),
            new DeviceEntry(UNSUPPORT, "HL-5350DN"),
            new DeviceEntry(UNSUPPORT, "HL-5370DW"),
            new DeviceEntry(UNSUPPORT, "HL-5370DWT"),
            new DeviceEntry(UNSUPPORT, "HL-5380DN"),
            new DeviceEntry(UNSUPPORT, "HL-5450DN"),
            new DeviceEntry(UNSUPPORT, "HL-5450DNT"),
            new DeviceEntry(UNSUPPORT, "HL-5452DN"),
            new DeviceEntry(UNSUPPORT, "HL-5470DW"),
            new DeviceEntry(UNSUPPORT, "HL-5470DWT"),
            new DeviceEntry(UNSUPPORT, "HL-5472DW"),
            new DeviceEntry(UNSUPPORT, "HL-5472DWT"),
            new DeviceEntry(UNSUPPORT, "HL-6050DN"),
            new DeviceEntry(UNSUPPORT, "HL-6180DW"),
            new DeviceEntry(UNSUPPORT, "HL-6180DWT"),
            new DeviceEntry(UNSUPPORT, "HL-6182DW"),
            new DeviceEntry(UNSUPPORT, "HL-6182DWT"),
            new DeviceEntry(UNSUPPORT, "HL-L2340DWR"),
            new DeviceEntry(UNSUPPORT, "HL-L2360DNR"),
            new DeviceEntry(UNSUPPORT, "HL-L2365DWR"),
            new DeviceEntry(UNSUPPORT, "HL-L8250CDN"),
            new DeviceEntry(UNSUPPORT, "HL-L8350CDW"),
            new DeviceEntry(UNSUPPORT, "HL-L8350CDWT"),
            new DeviceEntry(UNSUPPORT, "HL-L9200CDW"),
            new DeviceEntry(UNSUPPORT, "HL-L9200CDWT"),
            new DeviceEntry(UNSUPPORT, "HL-L9300CDW"),
            new DeviceEntry(UNSUPPORT, "HL-L9300CDWT"),
            new DeviceEntry(UNSUPPORT, "HL-L9310CDWT"),
            new DeviceEntry(UNSUPPORT, "HL-S7000DN"),
            new DeviceEntry(UNSUPPORT, "MFC-255CW"),
            new DeviceEntry(UNSUPPORT, "MFC-257CW"),
            new DeviceEntry(UNSUPPORT, "MFC-295CN"),
            new DeviceEntry(UNSUPPORT, "MFC-490CN"),
            new DeviceEntry(UNSUPPORT, "MFC-490CW"),
            new DeviceEntry(UNSUPPORT, "MFC-495CN"),
            new DeviceEntry(UNSUPPORT, "MFC-495CW"),
            new DeviceEntry(UNSUPPORT, "MFC-5490CN"),
            new DeviceEntry(UNSUPPORT, "MFC-5890CN"),
            new DeviceEntry(UNSUPPORT, "MFC-5895CW"),
            new DeviceEntry(UNSUPPORT, "MFC-6490CN"),
            new DeviceEntry(UNSUPPORT, "MFC-6490CW"),
            new DeviceEntry(UNSUPPORT, "MFC-6890CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-6890CN"),
            new DeviceEntry(UNSUPPORT, "MFC-695CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-695CDWN"),
            new DeviceEntry(UNSUPPORT, "MFC-7360N"),
            new DeviceEntry(UNSUPPORT, "MFC-7360NR"),
            new DeviceEntry(UNSUPPORT, "MFC-7362N"),
            new DeviceEntry(UNSUPPORT, "MFC-7365DN"),
            new DeviceEntry(UNSUPPORT, "MFC-7460DN"),
            new DeviceEntry(UNSUPPORT, "MFC-7840N"),
            new DeviceEntry(UNSUPPORT, "MFC-7840W"),
            new DeviceEntry(UNSUPPORT, "MFC-7840WR"),
            new DeviceEntry(UNSUPPORT, "MFC-7860DN"),
            new DeviceEntry(UNSUPPORT, "MFC-7860DW"),
            new DeviceEntry(UNSUPPORT, "MFC-7860DWR"),
            new DeviceEntry(UNSUPPORT, "MFC-790CW"),
            new DeviceEntry(UNSUPPORT, "MFC-795CW"),
            new DeviceEntry(UNSUPPORT, "MFC-8370DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8380DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8460N"),
            new DeviceEntry(UNSUPPORT, "MFC-8480DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8510DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8512DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8515DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8520DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8660DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8670DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8680DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8690DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8710DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8712DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8810DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8860DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8870DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8880DN"),
            new DeviceEntry(UNSUPPORT, "MFC-8890DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8910DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8912DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8950DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8950DWT"),
            new DeviceEntry(UNSUPPORT, "MFC-8952DW"),
            new DeviceEntry(UNSUPPORT, "MFC-8952DWT"),
            new DeviceEntry(UNSUPPORT, "MFC-9010CN"),
            new DeviceEntry(UNSUPPORT, "MFC-9120CN"),
            new DeviceEntry(UNSUPPORT, "MFC-9125CN"),
            new DeviceEntry(UNSUPPORT, "MFC-9130CW"),
            new DeviceEntry(UNSUPPORT, "MFC-9140CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-9142CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-930CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-930CDWN"),
            new DeviceEntry(UNSUPPORT, "MFC-9320CW"),
            new DeviceEntry(UNSUPPORT, "MFC-9325CW"),
            new DeviceEntry(UNSUPPORT, "MFC-9330CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-9332CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-9335CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-9340CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-9342CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-935CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-935CDWN"),
            new DeviceEntry(UNSUPPORT, "MFC-9440CN"),
            new DeviceEntry(UNSUPPORT, "MFC-9450CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-9460CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-9465CDN"),
            new DeviceEntry(UNSUPPORT, "MFC-9560CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-9640CW"),
            new DeviceEntry(UNSUPPORT, "MFC-9840CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-990CW"),
            new DeviceEntry(UNSUPPORT, "MFC-9970CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J200"),
            new DeviceEntry(UNSUPPORT, "MFC-J2310"),
            new DeviceEntry(UNSUPPORT, "MFC-J2320"),
            new DeviceEntry(UNSUPPORT, "MFC-J2510"),
            new DeviceEntry(UNSUPPORT, "MFC-J265W"),
            new DeviceEntry(UNSUPPORT, "MFC-J270W"),
            new DeviceEntry(UNSUPPORT, "MFC-J2720"),
            new DeviceEntry(UNSUPPORT, "MFC-J280W"),
            new DeviceEntry(UNSUPPORT, "MFC-J285DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J3520"),
            new DeviceEntry(UNSUPPORT, "MFC-J3720"),
            new DeviceEntry(UNSUPPORT, "MFC-J410W"),
            new DeviceEntry(UNSUPPORT, "MFC-J415W"),
            new DeviceEntry(UNSUPPORT, "MFC-J425W"),
            new DeviceEntry(UNSUPPORT, "MFC-J430W"),
            new DeviceEntry(UNSUPPORT, "MFC-J4310DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4320DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J432W"),
            new DeviceEntry(UNSUPPORT, "MFC-J435W"),
            new DeviceEntry(UNSUPPORT, "MFC-J4410DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4420DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J450DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4510DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4510N"),
            new DeviceEntry(UNSUPPORT, "MFC-J460DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4610DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4620DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4625DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J470DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4710DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4720N"),
            new DeviceEntry(UNSUPPORT, "MFC-J4725N"),
            new DeviceEntry(UNSUPPORT, "MFC-J475DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J480DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4810DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J485DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J4910CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5320DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5520DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5620CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5620DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5625DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5720CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5720DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5820DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J5830DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-J5845DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-J5910CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5910DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J5920DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J615N"),
            new DeviceEntry(UNSUPPORT, "MFC-J615W"),
            new DeviceEntry(UNSUPPORT, "MFC-J625DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J630W"),
            new DeviceEntry(UNSUPPORT, "MFC-J650DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6510DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6520DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6535DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-J6545DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-J6570CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6573CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6710CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6710DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6720DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6770CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J680DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6910CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6910DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6920DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6925DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6970CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6973CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6975CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J6990CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-J727D"),
            new DeviceEntry(UNSUPPORT, "MFC-J730DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J737DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J727DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J730DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J737DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J775DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J805DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-J810DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J820DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J810DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J820DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J825DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J825N"),
            new DeviceEntry(UNSUPPORT, "MFC-J827DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J830DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J827DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J830DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J835DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J837DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J837DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J840N"),
            new DeviceEntry(UNSUPPORT, "MFC-J850DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J855DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J860DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J850DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J855DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J860DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J870DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J870N"),
            new DeviceEntry(UNSUPPORT, "MFC-J875DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J877N"),
            new DeviceEntry(UNSUPPORT, "MFC-J880DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J880N"),
            new DeviceEntry(UNSUPPORT, "MFC-J885DW"),
            new DeviceEntry(UNSUPPORT, "MFC-J887N"),
            new DeviceEntry(UNSUPPORT, "MFC-J890DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J897DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J900DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J907DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J950DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J955DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J960DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J980DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J890DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J897DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J900DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J907DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J950DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J955DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J960DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J980DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J985DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-J987DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J987DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J990DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J990DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-J995DWXL"),
            new DeviceEntry(UNSUPPORT, "MFC-J997DN"),
            new DeviceEntry(UNSUPPORT, "MFC-J997DWN"),
            new DeviceEntry(UNSUPPORT, "MFC-L2700DNR"),
            new DeviceEntry(UNSUPPORT, "MFC-L2700DWR"),
            new DeviceEntry(UNSUPPORT, "MFC-L2720DWR"),
            new DeviceEntry(UNSUPPORT, "MFC-L2740DWR"),
            new DeviceEntry(UNSUPPORT, "MFC-L6800DWT"),
            new DeviceEntry(UNSUPPORT, "MFC-L6900DWT"),
            new DeviceEntry(UNSUPPORT, "MFC-L8600CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L8650CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L8850CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-L9550CDW"),
            new DeviceEntry(UNSUPPORT, "MFC-T800W"),
            new DeviceEntry(UNSUPPORT, "ADS-1000W"),
            new DeviceEntry(UNSUPPORT, "ADS-1100W"),
            new DeviceEntry(UNSUPPORT, "ADS-1500W"),
            new DeviceEntry(UNSUPPORT, "ADS-1600W"),
            new DeviceEntry(UNSUPPORT, "ADS-2500W"),
            new DeviceEntry(UNSUPPORT, "ADS-2500We"),
            new DeviceEntry(UNSUPPORT, "ADS-2600W"),
            new DeviceEntry(UNSUPPORT, "ADS-2600We"),
            new DeviceEntry(UNSUPPORT, "PJ-773")
    );
    // @formatter:on

    private static ArrayList<Map<String, Object>> buildSearchEntries() {

        // Built fresh on every numeric or letter search, so each such search walks the whole
        // catalog and derives its keys again. Nothing is cached between calls, which keeps results
        // in step with whatever isDeviceAvailable returns at call time.
        ArrayList<Map<String, Object>> deviceSearchEntries = new ArrayList<Map<String, Object>>();

        // Catalog order carries no meaning in the results, because searchDevices sorts each group
        // by name afterwards. The one exception is entries with equal names, which the stable sort
        // keeps in catalog order.
        for (int i = 0; i < supportedDevices.size(); i++) {
            final DeviceEntry deviceEntry = supportedDevices.get(i);
            // An entry that isDeviceAvailable refuses never gets a search map, so neither the
            // numeric path nor the letter path can return it. The empty-keyword path in
            // searchDevices applies the same check separately, because it does not use these maps.
            if (!isDeviceAvailable(deviceEntry.deviceName)) {
                continue;
            }

            // One map per entry with three fixed string keys. searchDevices reads them back with
            // the same literal keys and casts the values, so a renamed key or a changed value type
            // here must be mirrored there.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Data", deviceEntry);
            // Digits-only key. It removes ASCII letters, whitespace and hyphens, and catalog names
            // hold nothing else. So 'MFC-J5855DW' gives '5855' and 'DCP-J926N-B' gives '926'.
            // 'MFC-L6800DW CSP2' gives '68002', because digits from separate parts of a name are
            // joined. 'Rocket Box' gives an empty string, which no non-empty numeric keyword can
            // start with or contain.
            String data_number = deviceEntry.deviceName.replaceAll("[a-zA-Z\\s-]", "");
            map.put("Data_Number", data_number);

            // Key for the letter path. It drops whitespace, hyphens and '|', which is a literal
            // inside the brackets. Digits and letter case stay. 'MFC-J5845DW XL' becomes
            // 'MFCJ5845DWXL', the same key as the separate 'MFC-J5845DWXL' entry, so both always
            // match the same keywords. Lowercase letters such as the 'e' in 'ADS-2000e' survive.
            // This matters because the search patterns only name upper-case letters.
            String data_letter = deviceEntry.deviceName.replaceAll("[\\s|-]", "");
            map.put("Data_Letter", data_letter);
            deviceSearchEntries.add(map);
        }
        // Keeps catalog order. The list is empty only if isDeviceAvailable refuses every entry.
        return deviceSearchEntries;
    }

    /**
     * Returns the available devices whose model names match the given keyword,
     * entries matching at the start first, each group sorted by name.
     */
    @NonNull
    public static ArrayList<DeviceEntry> searchDevices(String filter) {

        // Check search keyword
        ArrayList<DeviceEntry> matches = new ArrayList<DeviceEntry>();
        // Removing every allowed character (ASCII letters, digits, whitespace, hyphen) leaves only
        // what is not allowed. For 'MFC_J' that is '_', so the method returns an empty list. A
        // null filter throws NullPointerException on this call. After this check and the stripping
        // below, the keyword holds only ASCII letters and digits. None of those has a special
        // meaning when they are placed into the regex on the letter path.
        String checkStr = filter.replaceAll("[0-9a-zA-Z\\s-]", "");
        if (!TextUtils.isEmpty(checkStr)) {
            // Every exit from this method returns matches or a sorted list built from it. Callers
            // therefore always get a non-null list, empty when nothing matches.
            return matches;
        }

        // Uses the same separators as the Data_Letter key, so both sides compare without spaces or
        // hyphens. For example ' mfc-j49 ' becomes 'mfcj49' here and 'MFCJ49' on the next line.
        String keyword = filter.replaceAll("[\\s|-]", "");
        // Locale.ENGLISH makes the upper-casing the same on every device locale. Under a Turkish
        // default locale, for example, 'i' would otherwise not map to 'I'.
        keyword = keyword.toUpperCase(Locale.ENGLISH);

        // Empty keyword
        if (TextUtils.isEmpty(keyword)) {
            // Reached for an empty filter or one made only of whitespace and hyphens. It lists
            // every available entry and tests availability directly on the catalog, because no
            // search keys are needed.
            for (int i = 0; i < supportedDevices.size(); i++) {
                if (isDeviceAvailable(supportedDevices.get(i).deviceName)) {
                    // Adds the catalog's own DeviceEntry object, not a copy.
                    matches.add(supportedDevices.get(i));
                }
            }
            // A single group here: there is no start or other split because every entry matches.
            matches = sortByName(matches);
            // Ends the empty-keyword path; the numeric and letter paths below are never reached
            // for it.
            return matches;
        }

        // Number only
        if (StringUtils.isNumeric(keyword)) {

            // Reached when every character of the non-empty keyword is a digit. An entry whose
            // digits key starts with the keyword goes to this list. An entry whose key merely
            // contains the keyword goes to the next one. All other entries are dropped.
            ArrayList<DeviceEntry> arrTagetStart = new ArrayList<DeviceEntry>();
            ArrayList<DeviceEntry> arrTagetOther = new ArrayList<DeviceEntry>();
            // Maps exist only for available entries, so no availability check is needed in this
            // loop.
            ArrayList<Map<String, Object>> arrData = buildSearchEntries();

            for (int i = 0; i < arrData.size(); i++) {
                Map<String, Object> dataItem = arrData.get(i);
                DeviceEntry deviceItem = (DeviceEntry) dataItem.get("Data");
                // Compared against the digits-only key, so the letters and separators in a name
                // play no part. With keyword '40', 'HL-T4000DW' (key '4000') goes to the start
                // list and 'MFC-J4340DW' (key '4340') to the other list. 'MFC-J491DW' (key '491')
                // matches neither.
                String dataContent = (String) dataItem.get("Data_Number");
                // Skips a map that lacks either value. buildSearchEntries fills both for every map
                // it makes, so no entry is skipped as things stand.
                if (deviceItem == null || dataContent == null) {
                    continue;
                }
                // startsWith is tried first and contains only in the else branch. An entry
                // therefore lands in at most one list and never appears twice in the result.
                if (dataContent.startsWith(keyword)) {
                    arrTagetStart.add(deviceItem);
                    continue;
                } else if (dataContent.contains(keyword)) {
                    arrTagetOther.add(deviceItem);
                    continue;
                }
            }

            // Each list is sorted on its own so that every start match comes before every other
            // match, whatever the names. With keyword '40', an available 'HL-T4000DW' is listed
            // before 'DCP-J4140N' (key '4140'), even though 'DCP' sorts before 'HL'.
            arrTagetStart = sortByName(arrTagetStart);
            arrTagetOther = sortByName(arrTagetOther);

            /**
             * Merge 2 sorted array
             */
            for (int i = 0; i < arrTagetStart.size(); i++) {
                DeviceEntry deviceItem = arrTagetStart.get(i);
                matches.add(deviceItem);
            }
            // The other matches are appended after all start matches. The two groups are joined
            // end to end, not interleaved, so each group is sorted but the whole list generally is
            // not.
            for (int i = 0; i < arrTagetOther.size(); i++) {
                DeviceEntry deviceItem = arrTagetOther.get(i);
                matches.add(deviceItem);
            }
            // Ends the numeric path; the regex path below is never reached for an all-digit
            // keyword.
            return matches;
        }

        // Has string
        ArrayList<DeviceEntry> arrTagetStart = new ArrayList<DeviceEntry>();
        // Reached when the keyword holds at least one letter. It uses the same two-group scheme as
        // the numeric path, but matching is a regex over the Data_Letter key. Because that key
        // keeps letters, the keyword's letters must appear in the name as well as its digits.
        ArrayList<DeviceEntry> arrTagetOther = new ArrayList<DeviceEntry>();
        ArrayList<Map<String, Object>> arrData = buildSearchEntries();

        for (int i = 0; i < arrData.size(); i++) {
            Map<String, Object> dataItem = arrData.get(i);
            DeviceEntry deviceItem = (DeviceEntry) dataItem.get("Data");
            // The key keeps letter case, while the keyword is upper case and the pattern classes
            // cover only 0-9 and A-Z. A keyword letter therefore never matches a lowercase name
            // letter, such as the 'e' of 'ADS2000e'. Nor can the [0-9A-Z]* gap step over one.
            String dataContent = (String) dataItem.get("Data_Letter");
            if (deviceItem == null || dataContent == null) {
                continue;
            }

            // Only the first run of letters and the first run of digits in the keyword are used,
            // and anything after them is ignored. 'ADS2000E' gives 'ADS' and '2000', dropping the
            // final 'E'. 'J4DW5' gives 'J' and '4'. Both values depend only on the keyword, so
            // they come out the same for every entry.
            String alphabet = extractLetters(keyword);
            // Empty when the keyword has no digit. 'HL' gives '', so the pattern becomes
            // 'HL[0-9A-Z]*', which matches wherever 'HL' occurs in a key.
            String anyNumber = extractDigits(keyword);

            String pattern;
            // The keyword is non-empty here, because the empty case returned earlier, so index 0
            // exists. Whichever run comes first in the keyword also comes first in the pattern.
            if (StringUtils.isNumeric((String.valueOf(keyword.toCharArray()[0])))) {
                // Digit-first keyword: '49DW' gives '49[0-9A-Z]*DW'. Every key in the catalog
                // begins with a letter, so the anchored test below never succeeds for such a
                // pattern. All its hits therefore land in the other group; for example, it is
                // found inside 'MFCJ491DW'.
                pattern = String.format(Locale.ENGLISH, "%s[0-9A-Z]*%s", anyNumber, alphabet);
            } else {
                // Letter-first keyword: 'J49' gives 'J[0-9A-Z]*49'. The gap may be empty or hold
                // any upper-case letters and digits, so 'J49' matches both 'MFCJ491DW' and
                // 'MFCJ4940DN'.
                pattern = String.format(Locale.ENGLISH, "%s[0-9A-Z]*%s", alphabet, anyNumber);
            }

            // Anchored at the start of the key. 'MFCJ49' matches 'MFCJ491DW' here, putting it in
            // the start group. 'J49' fails here because that key begins with 'MFC'.
            Pattern starmark = Pattern.compile("^" + pattern);
            Matcher target = starmark.matcher(dataContent);
            if (target.find()) {
                arrTagetStart.add(deviceItem);
            } else {
                // Unanchored retry: find() accepts a match anywhere. 'J49' is found inside
                // 'MFCJ491DW', so that entry goes to the other group. An entry failing both tests
                // is dropped. Both patterns are compiled again for each entry.
                Pattern p = Pattern.compile(pattern);
                Matcher mc = p.matcher(dataContent);
                if (mc.find()) {
                    arrTagetOther.add(deviceItem);
                }
            }
        }
        // Sorted separately, as on the numeric path, so start matches lead the result.
        arrTagetStart = sortByName(arrTagetStart);
        arrTagetOther = sortByName(arrTagetOther);

        /**
         * Merge 2 sorted array
         */
        for (int i = 0; i < arrTagetStart.size(); i++) {
            DeviceEntry deviceItem = arrTagetStart.get(i);
            matches.add(deviceItem);
        }
        // Other-group entries follow all start-group entries; this is the same concatenation as on
        // the numeric path.
        for (int i = 0; i < arrTagetOther.size(); i++) {
            DeviceEntry deviceItem = arrTagetOther.get(i);
            matches.add(deviceItem);
        }
        // The entries are the DeviceEntry objects held in supportedDevices, so changing a returned
        // entry's fields changes what every later search returns.
        return matches;
    }

    /**
     * Returns the first run of non-digit characters. Since the keyword holds only ASCII letters
     * and digits by this point, that is its first run of letters. 'MFCJ49' gives 'MFCJ'; a keyword
     * with no letter gives ''.
     */
    private static String extractLetters(final String string) {
        return extracted(string, false);
    }

    /**
     * Returns the first run of digits, or '' when there is none. '49DW' gives '49'.
     */
    private static String extractDigits(final String string) {
        return extracted(string, true);
    }

    // Returns the first run of digits (or of non-digits) in the string
    private static String extracted(final String string, final boolean isDigits) {
        char[] chars = string.toCharArray();
        // start and end stay -1 until the first character of the wanted kind appears. Then start
        // fixes on that index and end follows each further character of the run.
        int start = -1;
        int end = -1;
        for (int i = 0; i < chars.length; ++i) {
            // StringUtils.isNumeric on a one-character string tests whether that character is a
            // digit. Comparing the result with isDigits selects digits when isDigits is true and
            // every other character when it is false.
            if (StringUtils.isNumeric((String.valueOf(chars[i]))) == isDigits) {
                if (start == -1) {
                    // Only the first index of the run is kept.
                    start = i;
                }
                // end is either -1 or an earlier index, so this test always passes and end moves
                // to i. After the loop, end is the last index of the run.
                if (i >= end) {
                    end = i;
                }
            } else {
                // A character of the other kind ends the scan once the run has started, so later
                // runs are never joined. With 'J4DW5' and isDigits true the result is '4', not
                // '45'. Before the run starts, such characters are just skipped.
                if (start != -1) {
                    break;
                }
            }
        }
        // substring's end index is exclusive, hence end + 1. For 'MFCJ49' with digits wanted,
        // start is 4 and end is 5, giving substring(4, 6) = '49'.
        if (start != -1) {
            return string.substring(start, end + 1);
        }
        // No character of the wanted kind was found, which includes an empty input.
        return "";
    }

    /**
     * Applied to every entry before it can be offered. A name for which none of the three
     * DeviceTypeUtil checks holds is always available. A name that a check flags stays available
     * only while the paired ModelReleaseDates check returns false. The pairs are isMfcJ5855Model
     * with isGroup1Released, isMfcJ4440Model with isGroup2Released, and isDcpJ526Model with
     * isGroup3Released.
     */
    private static boolean isDeviceAvailable(final String modelName) {
        // Worked cases: if none of the three model checks holds, the negated first term is true
        // and the name is kept whatever the release checks say. If only isMfcJ4440Model holds, the
        // result reduces to !isGroup2Released(name): kept when that returns false, dropped when it
        // returns true. Because of && short-circuiting, a release check is called only for a name
        // its model check flags.
        return !(DeviceTypeUtil.isMfcJ5855Model(modelName) || DeviceTypeUtil.isMfcJ4440Model(modelName)
                || DeviceTypeUtil.isDcpJ526Model(modelName))
                || (DeviceTypeUtil.isMfcJ5855Model(modelName) && !ModelReleaseDates.isGroup1Released(modelName))
                || (DeviceTypeUtil.isMfcJ4440Model(modelName) && !ModelReleaseDates.isGroup2Released(modelName))
                || (DeviceTypeUtil.isDcpJ526Model(modelName) && !ModelReleaseDates.isGroup3Released(modelName));
    }

    /**
     * Sorts the given list in place and returns that same list, so callers may use either the
     * argument or the result. The order is String.compareTo on deviceName, which is case-sensitive
     * and compares character by character. Numbers therefore sort as text: 'MFC-J1010DW' comes
     * before 'MFC-J491DW' because '1' < '4'. 'MFC-J5845DW XL' comes before 'MFC-J5845DWXL' because
     * a space precedes 'X'.
     */
    private static ArrayList<DeviceEntry> sortByName(ArrayList<DeviceEntry> deviceEntries) {
        // A list of zero or one entry is already in order and is returned unchanged without
        // building a comparator.
        if (deviceEntries.size() <= 1) {
            return deviceEntries;
        }

        // Collections.sort is stable, so entries with equal names keep the relative order they had
        // in the list passed in.
        Collections.sort(deviceEntries, new Comparator<DeviceEntry>() {

            @Override
            public int compare(DeviceEntry lhs, DeviceEntry rhs) {
                // A null deviceName on the left side would throw NullPointerException here, which
                // is why the name must stay non-null.
                return lhs.deviceName.compareTo(rhs.deviceName);
            }

        });
        // The same ArrayList object that was passed in, now reordered.
        return deviceEntries;
    }

}
