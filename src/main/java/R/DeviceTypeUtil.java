/*
 * Classifies a connected device from its model name and reported printer or scanner capabilities,
 * and stores two sets of preference flags. Most checks take an IConnector, walk from it to the
 * Device and then to modelName or printer, and return false when a link is null, either through
 * explicit checks or by catching the exception. Other checks take a model name string directly.
 * Lists are matched in one of two ways: case-insensitive exact equality, or, for the T-model
 * checks, substring containment in the upper-cased name. The landscape-paper and quality-changed
 * flags each pair a setter with a getter on the same preference file and key, so a getter reads
 * whatever its setter last wrote.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;
import com.obvovan.sdk.common.presets.SkipTrayConstraint;
import com.obvovan.sdk.usb.UsbConnector;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceTypeUtil {
  /**
   * These names keep the "Brother " prefix because isAds2400Family compares them against the
   * device's full modelName with no trimming.
   */
  private static final String[] ADS_MODELS_A = {
      "Brother ADS-2400N",
      "Brother ADS-2800W",
      "Brother ADS-3000N",
      "Brother ADS-3600W",
  };
  private static final String[] ADS_MODELS_B = {
      "Brother ADS-2700W",
  };
  private static final String[] ADS_MODELS_C = {
      "Brother ADS-1250W",
      "Brother ADS-1700W",
      "Brother ADS-1200",
  };
  public static final List<MediaSize> A4_MEDIA_SIZES = Arrays.asList(MediaSize.A4, MediaSize.Letter, MediaSize.Executive, MediaSize.JISB5);
  /**
   * Bare names without a prefix. isDcpJ526Model compares them exactly, ignoring case, so "Brother
   * DCP-J526N" would not match.
   */
  public static final String[] DCP_J526_MODELS = {
      "DCP-J526N",
      "MFC-J739DN",
      "MFC-J739DWN",
      "DCP-J926N-B",
      "DCP-J926N-W",
      "MFC-J904N",
      "MFC-J939DN",
      "MFC-J939DWN",
      "MFC-J1012DW",
      "DCP-J1050DW",
      "DCP-J1140DW",
      "MFC-J1010DW",
      "MFC-J1170DW",
      "DCP-J914N",
  };
  public static final String[] DCP_T220_MODELS = {
      "DCP-T220",
      "DCP-T225",
      "DCP-T420W",
      "DCP-T425W",
      "DCP-T428W",
      "DCP-T426W",
  };
  public static final String[] DCP_T520_MODELS = {
      "DCP-T520W",
      "DCP-T525W",
      "DCP-T720DW",
      "DCP-T725DW",
      "DCP-T820DW",
      "DCP-T825DW",
      "MFC-T920DW",
      "MFC-T925DW",
  };
  private static final String[] DS_MODELS = {
      "Brother DS-640",
      "Brother DS-740D",
      "Brother DS-940DW",
      "Brother MDS-940DW",
  };
  public static final String[] MFC_J4440_MODELS = {
      "MFC-J4440DW",
      "MFC-J4335DW",
      "MFC-J4535DW",
      "DCP-J4140N",
      "MFC-J4440N",
      "MFC-J4540N",
      "MFC-J4940DN",
      "MFC-J1205W",
      "DCP-J1200N",
      "MFC-J4345DW",
  };
  public static final String[] MFC_J5855_MODELS = {
      "MFC-J5855DW",
      "MFC-J5955DW",
      "MFC-J6555DW",
      "MFC-J6955DW",
      "MFC-J6957DW",
      "HL-J6010DW",
  };
  /**
   * isMfcTModel tests these by substring, so a longer reported name such as "Brother MFC-T4500DW
   * series" still matches.
   */
  public static final String[] MFC_T4500_MODELS = {
      "MFC-T4500DW",
      "HL-T4000DW",
  };
  /**
   * Some entries carry " series" and some do not, and isLSeriesModel compares exactly.
   * "MFC-L2750DW series" matches but "MFC-L2750DW" alone does not.
   */
  public static final List<String> L_SERIES_MODELS = Arrays.asList(
      "MFC-L2750DW series",
      "MFC-L2730DW series",
      "MFC-L2710DW series",
      "MFC-L2710DN series",
      "MFC-B7715DW series",
      "MFC-B7710DN",
      "DCP-L2550DN series",
      "DCP-L2551DN series",
      "DCP-L2537DW",
      "DCP-L2530DW series",
      "DCP-L2510D series",
      "DCP-B7520DW series",
      "DCP-B7500D series",
      "HL-L2375DW series",
      "HL-L2370DN series",
      "HL-L2371DN",
      "HL-L2357DW",
      "HL-L2350DW series",
      "HL-L2310D series",
      "HL-B2080DW series"
  );

  /**
   * Bare names. isCdwLaserModel strips "Brother " and " series" from the device name before
   * comparing, so "Brother HL-L8360CDW series" becomes "HL-L8360CDW" and matches.
   */
  private static final List<String> CDW_LASER_MODELS = Arrays.asList(
      "DCP-L8410CDW",
      "MFC-L8610CDW",
      "MFC-L8690CDW",
      "MFC-L8900CDW",
      "MFC-L8895CDW",
      "MFC-L8905CDW",
      "MFC-L9570CDW",
      "MFC-L9577CDW",
      "HL-L8260CDN",
      "HL-L8260CDW",
      "HL-L8360CDW",
      "HL-L8360CDWT",
      "HL-L9310CDW"
  );

  /**
   * Matched by substring against the upper-cased model name in isTSeriesModel, so any reported
   * name containing one of these codes counts.
   */
  private static final String[] T_SERIES_MODELS = {"HL-T4000DW", "MFC-T4500DW", "DCP-T710W", "MFC-T810W", "MFC-T910DW", "DCP-T310", "DCP-T510W"};

  /**
   * True only when the printer capabilities carry an output-resolution map with at least one
   * entry. A null connector, device, printer, capabilities or map gives false.
   */
  public static boolean hasOutputResolutions(IConnector connector) {
    Map<PrintMediaType, Map<PrintQuality, Resolution>> outputResolutions;
    if (connector == null) {
      return false;
    }
    Device device = connector.getDevice();
    if (device == null || device.printer == null) {
      return false;
    }
    PrintCapabilities printCapabilities = device.printer.capabilities;
    return printCapabilities != null && (outputResolutions = printCapabilities.outputResolutions) != null && outputResolutions.size() > 0;
  }

  /**
   * A null connector or device throws NullPointerException inside the try, which is reported as
   * false. A null modelName matches nothing, because equalsIgnoreCase(null) returns false.
   */
  public static boolean isAds2400Family(IConnector connector) {
    try {
      String modelName = connector.getDevice().modelName;
      String[] models = ADS_MODELS_A;
      for (String name : models) {
        if (name.equalsIgnoreCase(modelName)) {
          return true;
        }
      }
      return false;
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * Same lookup and null handling as isAds2400Family, over the single-entry ADS_MODELS_B list.
   */
  public static boolean isAds2700(IConnector connector) {
    try {
      String modelName = connector.getDevice().modelName;
      String[] models = ADS_MODELS_B;
      for (String name : models) {
        if (name.equalsIgnoreCase(modelName)) {
          return true;
        }
      }
      return false;
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * Same lookup and null handling as isAds2400Family, over ADS_MODELS_C.
   */
  public static boolean isAdsC(IConnector connector) {
    try {
      String modelName = connector.getDevice().modelName;
      String[] models = ADS_MODELS_C;
      for (String name : models) {
        if (name.equalsIgnoreCase(modelName)) {
          return true;
        }
      }
      return false;
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * A device that has a printer part is excluded, even if its scanner is a document scanner. A
   * missing scanner or modelType throws inside the try and gives false.
   */
  public static boolean isDocumentScanner(IConnector connector) {
    try {
      return connector.getDevice().printer == null && connector.getDevice().scanner.modelType.equals(ScannerModelType.DocumentScanner);
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * Requires a laser printer whose capabilities list exactly one output-resolution entry. A laser
   * with two entries, or an empty or missing map, gives false.
   */
  public static boolean isSingleOutputLaser(IConnector connector) {
    if (connector == null) {
      return false;
    }
    Device device = connector.getDevice();
    if (device == null) {
      return false;
    }
    Printer printer = device.printer;
    if (printer == null) {
      return false;
    }
    PrintCapabilities printCapabilities = printer.capabilities;
    PrinterModelType printerModelType = printer.modelType;
    return !(printCapabilities == null
        || printCapabilities.outputResolutions == null
        || printCapabilities.outputResolutions.size() != 1)
        && printerModelType == PrinterModelType.PRINT_LASER;
  }

  /**
   * A null modelName makes replace throw, and the catch turns that into false.
   */
  public static boolean isCdwLaserModel(IConnector connector) {
    if (connector == null) {
      return false;
    }
    try {
      String modelName = connector.getDevice().modelName;
      for (String name : CDW_LASER_MODELS) {
        if (name.equalsIgnoreCase(modelName.replace("Brother ", "").replace(" series", ""))) {
          return true;
        }
      }
      return false;
    } catch (NullPointerException e) {
      return false;
    }
  }

  // default false
  public static boolean hasLandscapePaperAdded(Context context) {
    // The same string serves as both the preference file name and the key, and mode 0 is private.
    // This reads the value setLandscapePaperAdded stores.
    SharedPreferences sharedPreferences = context.getSharedPreferences("shared_prefs_bh17xht_already_add_landscape_paper_name", 0);
    if (sharedPreferences != null) {
      return sharedPreferences.getBoolean("shared_prefs_bh17xht_already_add_landscape_paper_name", false);
    }
    return false;
  }

  /**
   * The name is upper-cased with Locale.US before the substring test, so "brother mfc-t4500dw"
   * matches "MFC-T4500DW". Any exception gives false.
   */
  public static boolean isMfcTModel(IConnector connector) {
    if (connector == null) {
      return false;
    }
    try {
      Device device = connector.getDevice();
      if (device == null) {
        return false;
      }
      String modelName = device.modelName;
      if (TextUtils.isEmpty(modelName)) {
        return false;
      }
      for (String model : MFC_T4500_MODELS) {
        if (model != null && modelName.toUpperCase(Locale.US).contains(model)) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The shared WidiInfo is reloaded from storage on every call before it is read. The result is
   * true only when neither the IP nor the MAC equals the literal "NONE"; a null value counts as
   * present.
   */
  public static boolean hasWidiAddress(Context context) {
    WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
    widiInfo.load(context);
    return !"NONE".equals(widiInfo.getIpAddress()) && !"NONE".equals(widiInfo.getMacAddress());
  }

  /**
   * Same upper-case substring matching and failure handling as isMfcTModel, over T_SERIES_MODELS.
   */
  public static boolean isTSeriesModel(IConnector connector) {
    if (connector == null) {
      return false;
    }
    try {
      Device device = connector.getDevice();
      if (device == null) {
        return false;
      }
      String modelName = device.modelName;
      if (TextUtils.isEmpty(modelName)) {
        return false;
      }
      for (String model : T_SERIES_MODELS) {
        if (model != null && modelName.toUpperCase(Locale.US).contains(model)) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Exact match ignoring case, so "dcp-t220" matches but "Brother DCP-T220" does not. Null or
   * empty gives false.
   */
  public static boolean isDcpT220Model(String modelName) {
    if (TextUtils.isEmpty(modelName)) {
      return false;
    }
    String[] models = DCP_T220_MODELS;
    for (String name : models) {
      if (modelName.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same exact matching as isDcpT220Model, over DCP_T520_MODELS.
   */
  public static boolean isDcpT520Model(String modelName) {
    if (TextUtils.isEmpty(modelName)) {
      return false;
    }
    String[] models = DCP_T520_MODELS;
    for (String name : models) {
      if (modelName.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same exact matching as isDcpT220Model, over MFC_J5855_MODELS.
   */
  public static boolean isMfcJ5855Model(String modelName) {
    if (TextUtils.isEmpty(modelName)) {
      return false;
    }
    String[] models = MFC_J5855_MODELS;
    for (String name : models) {
      if (modelName.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same prefixed-name lookup and null handling as isAds2400Family, over DS_MODELS.
   */
  public static boolean isDsModel(IConnector connector) {
    try {
      String modelName = connector.getDevice().modelName;
      String[] models = DS_MODELS;
      for (String name : models) {
        if (name.equalsIgnoreCase(modelName)) {
          return true;
        }
      }
      return false;
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * Same exact matching as isDcpT220Model, over MFC_J4440_MODELS.
   */
  public static boolean isMfcJ4440Model(String modelName) {
    if (TextUtils.isEmpty(modelName)) {
      return false;
    }
    String[] models = MFC_J4440_MODELS;
    for (String name : models) {
      if (modelName.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same exact matching as isDcpT220Model, over DCP_J526_MODELS.
   */
  public static boolean isDcpJ526Model(String modelName) {
    if (TextUtils.isEmpty(modelName)) {
      return false;
    }
    String[] models = DCP_J526_MODELS;
    for (String name : models) {
      if (modelName.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same exact matching, over L_SERIES_MODELS, where the " series" suffix must match as written.
   */
  public static boolean isLSeriesModel(String modelName) {
    if (TextUtils.isEmpty(modelName)) {
      return false;
    }
    for (String name : L_SERIES_MODELS) {
      if (modelName.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * An SSID is 1 to 32 bytes long (UTF-8), so "" and null are refused.
   */
  public static boolean isValidSsid(String ssid) {
    // The limit counts bytes, not characters. Eleven characters of three UTF-8 bytes each make 33
    // bytes and are refused.
    return !TextUtils.isEmpty(ssid) && ssid.getBytes(java.nio.charset.StandardCharsets.UTF_8).length <= 32;
  }

  /**
   * True for a device attached over USB, the one connection that goes through no network.
   */
  public static boolean isLocalConnector(IConnector connector) {
    return connector instanceof UsbConnector;
  }

  /**
   * Looks for "SP-" anywhere after upper-casing with ENGLISH rules, so "xsp-100" matches too. Null
   * gives false.
   */
  public static boolean isSpModel(String name) {
    return name == null ? false : name.toUpperCase(Locale.ENGLISH).contains("SP-");
  }

  /**
   * apply() writes to disk in the background, but later reads in the same process see the new
   * value at once through the in-memory copy.
   */
  public static void setLandscapePaperAdded(Context context, boolean bValue) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("shared_prefs_bh17xht_already_add_landscape_paper_name", 0);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putBoolean("shared_prefs_bh17xht_already_add_landscape_paper_name", bValue);
        editor.apply();
      }
    }
  }

  /**
   * Guards against a missing device or empty name, then defers the decision to SkipTrayConstraint.
   */
  public static boolean isSkipTray3Bin(IConnector connector) {
    if (connector == null) {
      return false;
    }
    Device device = connector.getDevice();
    if (device == null || TextUtils.isEmpty(device.modelName)) {
      return false;
    }
    return SkipTrayConstraint.isSkipTray3BinModel(device.modelName);
  }

  // default false
  public static boolean hasQualityChanged(Context context, String key) {
    // Each caller key gets its own entry by suffixing. Key "photo" reads
    // "shared_prefs_bh17_once_changed_quality_key_photo", and a null key becomes the suffix
    // "null".
    SharedPreferences sharedPreferences = context.getSharedPreferences("shared_prefs_bh17_once_changed_quality_name", 0);
    if (sharedPreferences != null) {
      return sharedPreferences.getBoolean("shared_prefs_bh17_once_changed_quality_key_" + key, false);
    }
    return false;
  }

  /**
   * Must be called with the same key string that hasQualityChanged will later read.
   */
  public static void setQualityChanged(Context context, String key, boolean bValue) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("shared_prefs_bh17_once_changed_quality_name", 0);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putBoolean("shared_prefs_bh17_once_changed_quality_key_" + key, bValue);
        editor.apply();
      }
    }
  }
}
