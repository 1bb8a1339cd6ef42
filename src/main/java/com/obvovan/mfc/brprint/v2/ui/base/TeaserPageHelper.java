/*
 * Decides when to show the service teaser dialog and top banner, builds the teaser URL, and
 * records the user's answers. State lives in the private preferences file boc_service_ui_info:
 * whether teaser and banner may show again, how many times the remind-me button was clicked, and
 * when the teaser was last shown. The IfAllowed entry points call shouldShowTeaser, which also
 * stamps the show time, then build the dialog, whose button listener writes the click count and
 * show-again flag that later shouldShowTeaser calls read. A separate teaserPage preferences file
 * governs when the click log is sent.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.BarracudaPrefs;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil.RegistrationUrlType;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.TeaserPageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.TeaserPageDialogFragment.Style;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrMySoraClientStatus;

import java.util.Locale;

import R.DeviceTypeUtil;
import R.ServiceLauncher;

public class TeaserPageHelper {

  /**
   * Appends the install status and a fixed view parameter, e.g. base "B" with the app installed
   * gives "B?appStatus=installed&view=bsa".
   */
  private static final String TEASER_URL_FORMAT = "%s?appStatus=%s&view=bsa";

  /**
   * Does nothing for a null context. The log is sent only while the teaserPage flag in the
   * teaserPage file is false; after sending, the buttonLogSend key in that file is set true.
   */
  private static void sendTeaserLogOnce(final Context context, final String label) {
    if (context == null) {
      return;
    }
    final boolean hasTeaserPageFlag = hasTeaserPageFlag(context);
    if (!hasTeaserPageFlag) {
      BfirstLogUtils.sendTeaserPage(label);

      final SharedPreferences pref = context.getSharedPreferences("teaserPage", Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = pref.edit();
      editor.putBoolean("buttonLogSend", true);
      editor.apply();
    }
  }

  /**
   * Shows nothing when the context or fragment manager is null. A specified teaser URL is used as
   * returned, with no query added; only the generic URL goes through buildTeaserUrl, and if that
   * is empty too the dialog gets the empty string.
   */
  public static void showTeaserPage(final Context context, final String teaserUrl, final String modelName,
      final FragmentManager fragmentManager,
                                    final TeaserPageDialogFragment.Style style,
                                    final TeaserPageDialogFragment.DismissListener dismissListener) {
    if (context != null && fragmentManager != null) {

      // Models with a specified teaser page use that URL; otherwise the generic teaser URL is built.
      String registrationUrl = "";
      if (DeviceTypeUtil.isLSeriesModel(modelName)){
        registrationUrl = BasUtil.getRegistrationUrl(context, RegistrationUrlType.SpecifiedTeaserPage);
      }
      if (registrationUrl.equals("")){
        registrationUrl = BasUtil.getRegistrationUrl(context, RegistrationUrlType.TeaserPage);
        registrationUrl = buildTeaserUrl(context, registrationUrl, teaserUrl);
      }

      // Clicks are recorded only in the two-button style: the first button adds one to the click
      // count, which stops the teaser after three, and the second turns the teaser off until the
      // preferences are cleared.
      final TeaserPageDialogFragment.ButtonListener listener = new TeaserPageDialogFragment.ButtonListener() {
        @Override
        public void onFirstButtonClick() {
          if (style == Style.TwoButtons) {
            incrementTeaserClickCount(context);
            sendTeaserLogOnce(context, "RemindMeAgain");
          }
        }

        @Override
        public void onSecondButtonClick() {
          if (style == Style.TwoButtons) {
            setTeaserShowAgain(context, false);
            sendTeaserLogOnce(context, "NeverShowAgain");
          }
        }
      };
      final TeaserPageDialogFragment dialog = DialogFactory.createTeaserPageDialog(context, registrationUrl,
              style, listener, dismissListener);
      dialog.show(fragmentManager, "teaser_page_dialog_fragment");
    }
  }

  /**
   * Returns true when the dialog was shown. Because shouldShowTeaser saves the current time when
   * it passes, each call that shows the dialog starts a new three-day wait.
   */
  public static boolean showTeaserPageIfAllowed(final Context context, final String teaserUrl,
      final String modelName,
      final FragmentManager fragmentManager,
      final TeaserPageDialogFragment.Style style,
      final BrMySoraClientStatus status,
      final TeaserPageDialogFragment.DismissListener dismissListener) {
    if (shouldShowTeaser(context, status)) {
      showTeaserPage(context, teaserUrl, modelName,fragmentManager, style, dismissListener);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same dialog and button handling as showTeaserPage, but always uses the generic teaser URL with
   * the install status added, whatever the model.
   */
  public static void showTeaserPageForUrl(final Context context, final String teaserUrl,
          final FragmentManager fragmentManager,
          final TeaserPageDialogFragment.Style style,
          final TeaserPageDialogFragment.DismissListener dismissListener) {
    if (context != null && fragmentManager != null) {
      final TeaserPageDialogFragment.ButtonListener listener = new TeaserPageDialogFragment.ButtonListener() {
        @Override
        public void onFirstButtonClick() {
          if (style == Style.TwoButtons) {
            incrementTeaserClickCount(context);
            sendTeaserLogOnce(context, "RemindMeAgain");
          }
        }

        @Override
        public void onSecondButtonClick() {
          if (style == Style.TwoButtons) {
            setTeaserShowAgain(context, false);
            sendTeaserLogOnce(context, "NeverShowAgain");
          }
        }
      };
      String registrationUrl = BasUtil.getRegistrationUrl(context, RegistrationUrlType.TeaserPage);
      registrationUrl = buildTeaserUrl(context, registrationUrl, teaserUrl);
      final TeaserPageDialogFragment dialog = DialogFactory.createTeaserPageDialog(context, registrationUrl,
              style, listener, dismissListener);
      dialog.show(fragmentManager, "teaser_page_dialog_fragment");
    }
  }

  public static boolean showTeaserPageForUrlIfAllowed(final Context context,
          final String teaserUrl,
      final FragmentManager fragmentManager,
      final TeaserPageDialogFragment.Style style,
      final BrMySoraClientStatus status,
          final TeaserPageDialogFragment.DismissListener dismissListener) {
    if (shouldShowTeaser(context, status)) {
      showTeaserPageForUrl(context, teaserUrl, fragmentManager, style, dismissListener);
      return true;
    } else {
      return false;
    }
  }

  public static void openTeaserUrl(final Context context, final String teaserUrl) {
    ServiceLauncher.launchPackage(context, teaserUrl);
  }

  public static void openTeaserSettings(final Context context, final String teaserUrl) {
    ServiceLauncher.openUri(context, teaserUrl);
  }

  /**
   * With no context the banner counts as allowed; the flag defaults to true until
   * setTopBannerShowAgain stores false.
   */
  private static boolean isTopBannerShowAgainAllowed(final Context context) {
    if (context == null) {
      return true;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    return pref.getBoolean("top_banner_can_show_again", true);
  }

  /**
   * True only for a non-null context when the status is not a registered one, a teaser
   * registration URL exists and the banner has not been turned off.
   */
  public static boolean canShowTopBanner(final Context context,
      final BrMySoraClientStatus status) {
    if (context == null) {
      return false;
    }
    if (!isTeaserEnabled()) {
      return false;
    }
    return !isRegisteredStatus(status) && hasRegistrationUrl(context) && isTopBannerShowAgainAllowed(context);
  }

  /**
   * Every condition must hold: a registration URL exists, the teaser was not turned off, fewer
   * than three remind-me clicks, more than three days since the last show, and no registered
   * status. A true result saves now as the last shown time, so a second call right after returns
   * false.
   */
  public static boolean shouldShowTeaser(final Context context, final BrMySoraClientStatus status) {
    if (context == null) {
      return false;
    }
    if (!isTeaserEnabled()) {
      return false;
    }

    // Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in int before widening to
    // long. With no stored time the last shown time is 0, so that check passes.
    final long now = System.currentTimeMillis();
    final long theLastShownTime = getTeaserLastShownTime(context);

    boolean result = hasRegistrationUrl(context) && isTeaserPageShowAgainAllowed(context)
                && getTeaserShowAgainClickCount(context) < 3
                && now - theLastShownTime > 3 * 24 * 60 * 60 * 1000
                && !isRegisteredStatus(status);

    if (result) {
      saveTeaserLastShownTime(context, now);
    }

    return result;
  }

  private static boolean isTeaserPageShowAgainAllowed(final Context context) {
    if (context == null) {
      return true;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    return pref.getBoolean("teaser_page_can_show_again", true);
  }

  /**
   * Clears the whole boc_service_ui_info file, so click count, last shown time and both show-again
   * flags return to their defaults.
   */
  public static void clearUiInfo(final Context context) {
    if (context == null) {
      return;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = pref.edit();
    editor.clear();
    editor.apply();
  }

  /**
   * Returns the base unchanged when it is empty or there is no context. The uri goes to the
   * package-installed check, which picks installed or uninstalled.
   */
  private static String buildTeaserUrl(final Context context, final String baseURL, final String uri) {
    if (context == null || TextUtils.isEmpty(baseURL)) {
      return baseURL;
    }
    String appStatus = "uninstalled";
    if (isAppInstalled(context, uri)) {
      appStatus = "installed";
    }
    return String.format(TEASER_URL_FORMAT, baseURL, appStatus);
  }

  /**
   * Country of the JVM default locale, which is an empty string when the locale has none; such a
   * code matches no country in the lists below.
   */
  private static String getCountryCode() {
    final Locale locale = Locale.getDefault();
    return locale.getCountry();
  }

  private static int getTeaserShowAgainClickCount(final Context context) {
    if (context == null) {
      return 0;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    return pref.getInt("teaser_page_show_again_click_count", 0);
  }

  private static long getTeaserLastShownTime(final Context context) {
    if (context == null) {
      return 0l;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    return pref.getLong("teaser_page_the_last_shown_time", 0l);
  }

  /**
   * Reads the count and writes it back plus one; apply() commits asynchronously but the new value
   * is visible in memory at once.
   */
  private static void incrementTeaserClickCount(final Context context) {
    if (context == null) {
      return;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    final int value = pref.getInt("teaser_page_show_again_click_count", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("teaser_page_show_again_click_count", value + 1);
    editor.apply();
  }

  public static boolean isAppInstalled(final Context context, final String uri) {
    return ServiceLauncher.isPackageInstalled(context, uri);
  }

  /**
   * Four statuses count as registered, including DnsErrorB; null or any other status does not.
   */
  public static boolean isRegisteredStatus(final BrMySoraClientStatus status) {
    return (status == BrMySoraClientStatus.Registered
            || status == BrMySoraClientStatus.ConnectErrorOnRegistered
            || status == BrMySoraClientStatus.InternalErrorOnRegistered
            || status == BrMySoraClientStatus.DnsErrorB);
  }

  private static boolean hasTeaserPageFlag(final Context context) {
    if (context == null) {
      return false;
    }
    final SharedPreferences pref = context.getSharedPreferences(
            "teaserPage", Context.MODE_PRIVATE);
    return pref.getBoolean("teaserPage", false);
  }

  /**
   * Compares the default-locale country code against a fixed list; the Locale constants give GB,
   * IT, FR and DE, so an en_GB locale matches through Locale.UK.
   */
  public static boolean isTeaserCountrySupported() {
    String countryCode = getCountryCode();
    return countryCode.equals(Locale.UK.getCountry())
            || countryCode.equals(Locale.ITALY.getCountry())
            || countryCode.equals(Locale.FRANCE.getCountry())
            || countryCode.equals(Locale.GERMANY.getCountry())
            || countryCode.equals("ES") || countryCode.equals("BE")
            || countryCode.equals("CH") || countryCode.equals("NL")
            || countryCode.equals("PT") || countryCode.equals("NO")
            || countryCode.equals("DK") || countryCode.equals("SE")
            || countryCode.equals("FI") || countryCode.equals("NZ")
            || countryCode.equals("AT") || countryCode.equals("IE");
  }

  public static boolean hasRegistrationUrl(final Context context) {
    return !TextUtils.isEmpty(BasUtil.getRegistrationUrl(context, RegistrationUrlType.TeaserPage));
  }

  public static boolean hasSpecifiedTeaserUrl(final Context context) {
    return !TextUtils.isEmpty(BasUtil.getRegistrationUrl(context,
            RegistrationUrlType.SpecifiedTeaserPage));
  }

  /**
   * Returns false when either argument is null. For a supported model it first wipes the teaser UI
   * info, registration info and after-update info, then returns false. Otherwise it returns true
   * only for a WifiDevice that is not an NfcDevice whose loaded WidiInfo has the MAC address
   * "NONE".
   */
  public static boolean shouldSkipWifiTeaser(final TheApp app, final DeviceBase device) {
    if (device != null && app != null) {
      if (BarracudaPrefs.isSupportedModel(device.getFriendlyName())) {
        clearUiInfo(app.getContext());
        BasUtil.clearRegistrationInfo(app.getContext());
        BasUtil.clearAfterUpdateInfo(app.getContext());
        return false;
      }
      if (device instanceof WifiDevice && !(device instanceof NfcDevice)) {
        final WidiInfo info = app.getWidiInfo();
        info.load(app);
        if ("NONE".equals(info.getMacAddress())) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public static boolean isUnitedStates() {
    String countryCode = getCountryCode();
    return countryCode.equals(Locale.US.getCountry());
  }

  /**
   * Always true, so the teaser-enabled checks in this class never block.
   */
  public static boolean isTeaserEnabled() {
    return true;
  }

  /**
   * Looks up the dialog by the tag the show methods use and resizes it to its current style;
   * nothing happens when none is showing. The activity must be non-null.
   */
  public static void refreshTeaserDialog(final ActivityBase activity) {
    if (isTeaserEnabled()) {
      final FragmentManager fm =  activity.getSupportFragmentManager();
      if (fm.findFragmentByTag("teaser_page_dialog_fragment") != null) {
        TeaserPageDialogFragment dialog = (TeaserPageDialogFragment) fm.findFragmentByTag("teaser_page_dialog_fragment");
        dialog.resizeDialog(dialog.getStyle());
      }
    }
  }

  /**
   * Called in this class only from the second button, with false; clearUiInfo restores the default
   * true.
   */
  private static void setTeaserShowAgain(final Context context, boolean showAgain) {
    if (context == null) {
      return;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("teaser_page_can_show_again", showAgain);
    editor.apply();
  }

  /**
   * Stored in milliseconds from System.currentTimeMillis, the unit shouldShowTeaser compares in.
   */
  private static void saveTeaserLastShownTime(final Context context, final long theLastShownTime) {
    if (context == null) {
      return;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putLong("teaser_page_the_last_shown_time", theLastShownTime);
    editor.apply();
  }

  /**
   * Public setter for the flag read by isTopBannerShowAgainAllowed; within this class only
   * clearUiInfo otherwise changes it.
   */
  public static void setTopBannerShowAgain(final Context context, boolean showAgain) {
    if (context == null) {
      return;
    }
    final SharedPreferences pref = context.getSharedPreferences("boc_service_ui_info",
            Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("top_banner_can_show_again", showAgain);
    editor.apply();
  }
}
