/*
 * Keeps the values a discovery read from one device in a single string-keyed map and reads them
 * back as text, number or flag, whatever type they were stored as. Values come in through setValue
 * as any object or through setConnectorValue as an AsnObject; both write the same map, so a later
 * write under a key replaces the earlier value of either kind. The nested key classes give the key
 * strings, and DeviceQueryKey and DescriptorKey reuse some of those same strings under other
 * names. Subclasses decide which functions the device offers and how its connector is built; the
 * getters here only interpret the map.
 */
package com.obvovan.sdk.common;

import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a device found by a discovery, before a connector to it exists. It holds the values
 * the discovery read from the device (model name, location, capability flags...) under string
 * keys, says which functions the device offers and creates the connector.
 */
public abstract class ConnectorDescriptor implements Serializable {
    /**
     * Fixes the serialized form's version, so changing the class body does not by itself make
     * older serialized descriptors unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** Functions a device may offer. */
    public enum Function {
        /**
         * Passed to support and hasFunction; which constants get true is left to each subclass.
         */
        Print,
        Scan,
        Fax,
        Phoenix,
        DeviceStatus
    }

    /** Keys of the values read from a device. */
    public static final class Keys {
        /**
         * The string, not the constant's name, is the map key; nested keys carry their group path
         * as a dotted prefix, such as "Printer.BrJpc.PaperSizes.A3", so equal short names in
         * different groups never collide.
         */
        public static final String MODEL_NAME = "ModelName";
        public static final String MODEL_IDENTIFIER = "ModelIdentifier";
        public static final String LOCATION = "Location";
        public static final String NODE_NAME = "NodeName";
        public static final String MAC_ADDRESS = "MacAddress";
        public static final String LAN_MAC = "LanMac";
        public static final String WLAN_MAC = "WlanMac";
        public static final String WIDI_MAC = "WidiMac";
        public static final String SHENLONG_FIRM_VERSION = "ShenLongFirmVersion";
        public static final String BOC_SERVICE = "BocService";
        public static final String OUTPUT_RESOLUTIONS = "OutputResolutions";
        public static final String IP_ADDRESS = "IpAddress";
        public static final String SERIAL_NUMBER = "SerialNumber";

        public static final class Firmware {
            public static final String MAIN_VERSION = "Firmware.MainVersion";
            public static final String SUB_VERSION = "Firmware.SubVersion";
        }

        public static final class Phoenix {
            public static final String SUPPORTED = "Phoenix.Supported";
            public static final String ENABLED = "Phoenix.Enabled";
            public static final String VERSION = "Phoenix.Version";
        }

        public static final class Fax {
            /**
             * The current receive mode has its own key, separate from the per-mode keys in
             * ReceiveModes.
             */
            public static final String CURRENT_RECEIVE_MODE = "Fax.CurrentReceiveMode";
            public static final String MAX_MEMORY_COUNT = "Fax.MaxMemoryCount";

            public static final class ReceiveModes {
                public static final String PRINT = "Fax.ReceiveModes.Print";
                public static final String STORAGE = "Fax.ReceiveModes.Storage";
                public static final String STORAGE_PRINT = "Fax.ReceiveModes.StoragePrint";
                public static final String CACHE = "Fax.ReceiveModes.Cache";
                public static final String CACHE_PRINT = "Fax.ReceiveModes.CachePrint";
            }
        }

        public static final class Printer {
            public static final String MODEL_TYPE = "Printer.ModelType";
            public static final String COLOR = "Printer.Color";
            public static final String DUPLEX = "Printer.Duplex";
            public static final String FUNC_LOCK = "Printer.FuncLock";

            public static final class Copy {
                public static final String SUPPORTED = "Printer.Copy.Supported";
            }

            public static final class PostScript {
                public static final String SUPPORTED = "Printer.PostScript.Supported";
            }

            public static final class CdPrint {
                public static final String SUPPORTED = "Printer.CdPrint.Supported";
                public static final String LABEL = "Printer.CdPrint.Label";
            }

            public static final class BrJpc {
                public static final String SUPPORTED = "Printer.BrJpc.Supported";
                public static final String AUTO_PAGE_FLIP = "Printer.BrJpc.AutoPageFlip";

                public static final class PaperSizes {
                    public static final String A3 = "Printer.BrJpc.PaperSizes.A3";
                    public static final String A6 = "Printer.BrJpc.PaperSizes.A6";
                    public static final String B4 = "Printer.BrJpc.PaperSizes.B4";
                    /**
                     * The stored string drops the underscore: JIS_B4 maps to
                     * "Printer.BrJpc.PaperSizes.JISB4".
                     */
                    public static final String JIS_B4 = "Printer.BrJpc.PaperSizes.JISB4";
                    public static final String LEDGER = "Printer.BrJpc.PaperSizes.Ledger";
                    public static final String LEGAL = "Printer.BrJpc.PaperSizes.Legal";
                }

                /** The device's media size codes, as they appear in its resolution tables. */
                public static final class MediaSizeCodes {
                    /**
                     * Unlike every other constant in this class, these are two-character codes
                     * rather than map keys; being strings, "0a" and "0A" are not equal under
                     * equals.
                     */
                    public static final String A4 = "01";
                    public static final String LETTER = "02";
                    public static final String LEGAL = "03";
                    public static final String EXECUTIVE = "04";
                    public static final String A5 = "05";
                    public static final String A6 = "06";
                    public static final String B5 = "07";
                    public static final String HAGAKI = "08";
                    public static final String JIS_B5 = "09";
                    public static final String FOLIO = "0a";
                    public static final String DL_ENVELOPE = "0b";
                    public static final String B6 = "0c";
                }
            }

            public static final class FeedingTrays {
                public static final String AUTO = "Printer.FeedingTrays.Auto";
                public static final String MP = "Printer.FeedingTrays.MP";
                public static final String TRAY1 = "Printer.FeedingTrays.Tray1";
                public static final String TRAY2 = "Printer.FeedingTrays.Tray2";
                public static final String TRAY3 = "Printer.FeedingTrays.Tray3";
                public static final String TRAY4 = "Printer.FeedingTrays.Tray4";
                public static final String TRAY5 = "Printer.FeedingTrays.Tray5";
            }

            public static final class EjectionTrays {
                public static final String AUTO = "Printer.EjectionTrays.Auto";
                public static final String TRAY1 = "Printer.EjectionTrays.Tray1";
                public static final String MAILBOX1 = "Printer.EjectionTrays.Mailbox1";
                public static final String MAILBOX2 = "Printer.EjectionTrays.Mailbox2";
                public static final String MAILBOX3 = "Printer.EjectionTrays.Mailbox3";
                public static final String MAILBOX4 = "Printer.EjectionTrays.Mailbox4";
                public static final String MAILBOX5 = "Printer.EjectionTrays.Mailbox5";
                public static final String STACKER = "Printer.EjectionTrays.Stacker";
                public static final String SORTER = "Printer.EjectionTrays.Sorter";
            }
        }

        public static final class Scanner {
            public static final String COLOR = "Scanner.Color";
            public static final String DUPLEX = "Scanner.Duplex";
            public static final String AUTO_CROP = "Scanner.AutoCrop";
            public static final String MULTI_FEED_DETECT = "Scanner.MultiFeedDetect";
            public static final String FUNC_LOCK = "Scanner.FuncLock";

            public static final class Copy {
                public static final String SUPPORTED = "Scanner.Copy.Supported";
            }

            public static final class AutoDocumentSize {
                public static final String SUPPORTED = "Scanner.AutoDocumentSize.Supported";
            }

            public static final class LongLength {
                public static final String SUPPORTED = "Scanner.LongLength.Supported";
            }

            public static final class CornerScan {
                public static final String SUPPORTED = "Scanner.CornerScan.Supported";
            }

            public static final class Flatbed {
                public static final String WIDTH = "Scanner.Flatbed.Width";
                public static final String HEIGHT = "Scanner.Flatbed.Height";
            }

            public static final class Adf {
                public static final String MAX_WIDTH = "Scanner.Adf.MaxWidth";
                public static final String MAX_HEIGHT = "Scanner.Adf.MaxHeight";
                public static final String MIN_WIDTH = "Scanner.Adf.MinWidth";
                public static final String MIN_HEIGHT = "Scanner.Adf.MinHeight";
            }

            public static final class DuplexAdf {
                public static final String WIDTH = "Scanner.DuplexAdf.Width";
                public static final String HEIGHT = "Scanner.DuplexAdf.Height";
            }
        }
    }

    /** Keys read by the device lists; the same strings as in {@link Keys}. */
    public static final class DeviceQueryKey {
        /**
         * Each constant is the very same string as its Keys source, so a value stored under
         * Keys.MODEL_NAME is found with DeviceQueryKey.ModelName.
         */
        public static final String ModelName = Keys.MODEL_NAME;
        public static final String Location = Keys.LOCATION;
        public static final String ShenLongFirmVersion = Keys.SHENLONG_FIRM_VERSION;
        public static final String WidiMac = Keys.WIDI_MAC;
        /**
         * This FuncLock is the scanner's lock key; the printer's lock is Print.PrintFuncLock, so
         * the two locks never share a map entry.
         */
        public static final String FuncLock = Keys.Scanner.FUNC_LOCK;

        public static final class Print {
            public static final String PrintFuncLock = Keys.Printer.FUNC_LOCK;
        }
    }

    /** Keys set by the device lists; the same strings as in {@link Keys}. */
    public static final class DescriptorKey {
        /**
         * Reuses the Keys strings, so values set through these names are read back through Keys
         * and the reverse.
         */
        public static final String MODEL_NAME = Keys.MODEL_NAME;
        public static final String MAC_ADDRESS = Keys.MAC_ADDRESS;
    }

    /** Keys of the values that describe the device's state in a list. */
    public static final class AttributeKey {
        /**
         * These keys and the Param keys are not in Keys; their "Attribute." and "Param." prefixes
         * keep them apart from device values in the same map.
         */
        public static final String Description = "Attribute.Description";
        public static final String BusyCondition = "Attribute.BusyCondition";
    }

    /** Keys of values added for display. */
    public static final class Param {
        public static final String ICON_ID = "Param.IconId";
        public static final String USE_LIMIT = "Param.UseLimit";
        public static final String EASY_SETUP_SUPPORT = "Param.EasySetupSupport";

        public static final class EasySetup {
            public static final String LOCKED = "Param.EasySetup.Locked";
        }
    }

    /**
     * One HashMap holds every key and both kinds of value; it is not synchronized, so threads that
     * set and read at the same time need outside locking.
     */
    private final Map<String, Object> values = new HashMap<>();

    /** Creates the connector to the described device, or null when it is not supported. */
    public abstract IConnector createConnector(CountrySpec countrySpec);

    /** Identifies the device on its transport. */
    public abstract String getDescriptorIdentifier();

    /** Whether the device offers the function. */
    public abstract boolean support(Function function);

    /** The model name read from the device, or null. */
    public String getModelName() {
        // Goes through getString, so a model name stored as an AsnObject comes back as that
        // object's getValue text.
        return getString(Keys.MODEL_NAME);
    }

    /** The maker's name leading the model name ("Brother MFC-..."), or "" when it has none. */
    public String getManufacturer() {
        // Example: " ABC X1 " trims to "ABC X1", whose first space is at index 3, giving "ABC"; a
        // one-word name such as "X1", or a missing model name, gives "".
        String model = getModelName() == null ? "" : getModelName().trim();
        int space = model.indexOf(' ');
        return space < 0 ? "" : model.substring(0, space);
    }

    /** The device's serial number, or null. */
    public String getSerialNumber() {
        return getString(Keys.SERIAL_NUMBER);
    }

    /** The same as {@link #support(Function)}. */
    public boolean hasFunction(Function function) {
        return support(function);
    }

    // --- storing values ---

    public void setConnectorValue(String key, AsnObject value) {
        // A null value is stored as a null entry, which every getter then treats as absent.
        values.put(key, value);
    }

    public AsnObject getConnectorValue(String key) {
        Object value = values.get(key);
        // Returns null for a value stored through setValue that is not an AsnObject, even though
        // the key is present.
        return value instanceof AsnObject ? (AsnObject) value : null;
    }

    public void setValue(String key, Object value) {
        // Stores the object as given; each getter converts it only when it is read.
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    // --- reading values ---

    /** The value as text; an octet string is decoded as ASCII. Null when absent. */
    public String getString(String key) {
        Object value = values.get(key);
        if (value == null) return null;
        // Any other object goes through toString, so Integer 5 gives "5" and Boolean true gives
        // "true".
        if (value instanceof AsnObject) return ((AsnObject) value).getValue();
        return value.toString();
    }

    /** The value as a number, or null when absent or not a number. */
    public Integer getInteger(String key) {
        Object value = values.get(key);
        if (value == null) return null;
        // intValue truncates toward zero, so 2.9 gives 2, and a Long outside the int range keeps
        // only its low 32 bits.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        String text = value instanceof AsnObject ? ((AsnObject) value).getValue() : value.toString();
        try {
            // Integer.decode takes decimal, 0x or # hex and leading-zero octal after the trim: "
            // 0x1F " gives 31, "010" gives 8 and "-5" gives -5, while "08", "1.5" and "" throw and
            // give null.
            return Integer.decode(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** True when the value is present and is true, "true" or a non-zero number. */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        // A Boolean is returned directly, so getInteger's 1 or 0 mapping is never reached for one.
        if (value instanceof Boolean) return (Boolean) value;
        // The value != null test skips absent keys; "TRUE" or "True" match here, while "false"
        // falls through to the number check.
        if (value != null && "true".equalsIgnoreCase(getString(key))) return true;
        // Text that is not a number, such as "false" or "yes", gives null here and so false; "2"
        // gives true and "0" gives false.
        Integer number = getInteger(key);
        return number != null && number != 0;
    }

    /** The device's location text, decoded as UTF-8 when it was read as raw octets. */
    public String getLocation(String key) {
        return getMultiByteStringValue(key);
    }

    public String getStringValue(String key) {
        return getString(key);
    }

    public Integer getIntegerValue(String key) {
        return getInteger(key);
    }

    /** Like {@link #getStringValue(String)}, but raw octets are decoded as UTF-8. */
    public String getMultiByteStringValue(String key) {
        Object value = values.get(key);
        // Only an AsnObject carries raw bytes; these are decoded as UTF-8, and any invalid
        // sequence becomes the replacement character.
        if (value instanceof AsnObject) {
            byte[] bytes = ((AsnObject) value).getBytes();
            if (bytes != null) return new String(bytes, Charset.forName("UTF-8"));
        }
        // Reached when the value is not an AsnObject or its getBytes is null, falling back to
        // getString's text.
        return getString(key);
    }

    /** The value as text, or "" when absent. */
    public String getProperty(String key) {
        // A missing key and a stored null both give "", so callers can't tell them apart.
        String value = getString(key);
        return value == null ? "" : value;
    }

    public String getStringParam(String key) {
        // Reads the same map as getString; this class keeps no separate store for params or
        // attributes.
        return getString(key);
    }

    public String getStringAttribute(String key) {
        return getString(key);
    }

    public Integer getIntegerAttribute(String key) {
        return getInteger(key);
    }
}
