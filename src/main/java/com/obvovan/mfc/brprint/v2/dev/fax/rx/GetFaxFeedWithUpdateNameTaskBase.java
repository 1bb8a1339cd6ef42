/*
 * Background task that reads the received-fax list from the device and replaces each entry's
 * caller number with a name. doInBackground first checks the memory-receive mode and public auth,
 * then opens a session, checks the fax capabilities, fetches the feed, and looks up names first in
 * the device's speed-dial phone book and then in the phone's contacts. Because speed-dial runs
 * first and rewrites callerId, a number already renamed no longer matches a contacts key. The
 * speed-dial name therefore wins. Any failure is stored in error and the method returns null. The
 * session is closed in finally.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.rx;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.fax.AuthPublicException;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.PasswordAuthView;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.mfc.phoenix.capabilities.ConstrainedCaps;
import com.obvovan.mfc.phoenix.capabilities.types.Constrained;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.obvovan.mfc.phoenix.fax.FaxFeed;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.obvovan.mfc.phoenix.vcards.Vcard;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Cleanup;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

import validation.Checks;

abstract public class GetFaxFeedWithUpdateNameTaskBase extends DialogAsyncTask<Void, FaxFeed> {

    private final static String tag = "" + GetFaxFeedWithUpdateNameTaskBase.class.getSimpleName();

    /**
     * フェニックス読み取り失敗理由の例外
     */
    @Getter
    private Throwable error = null;

    private final Context context;

    private final FaxRxFunc faxRxFunc;

    @Getter
    private final DeviceBase device;

    public GetFaxFeedWithUpdateNameTaskBase(final Context context,
                                            final ProgressDialogFragment dialog,
                                            FaxRxFunc faxRxFunc) {
        super(dialog);
        this.context = context;
        this.faxRxFunc = faxRxFunc;
        // The device is taken from faxRxFunc once, at construction, and is used for the WifiDevice
        // checks in doInBackground.
        this.device = faxRxFunc.getDevice();
    }


    /**
     * Carries the fax capability constraint that made receiving impossible; it stays UNKNOWN when
     * the device reported no fax capabilities at all.
     */
    public static class FaxRxNotCapableException extends IOException {
        @Getter
        @Setter
        @NonNull
        @Accessors(chain = true)
        private Constrained faxCapsConstrained = Constrained.UNKNOWN;

        public FaxRxNotCapableException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Thrown when the device's memory-receive mode is not one this task accepts; the rejected mode
     * is attached.
     */
    public static class FaxRxWrongFaxMemoryReceiveModeException extends FaxRxNotCapableException {
        @Getter
        @Setter
        @Accessors(chain = true)
        private OidFactory.BrSupportedFaxMemoryReceiveMode brCurrentFaxMemoryReceiveMode = OidFactory.BrSupportedFaxMemoryReceiveMode.UNKNOWN;

        public FaxRxWrongFaxMemoryReceiveModeException(String detailMessage, OidFactory.BrSupportedFaxMemoryReceiveMode brCurrentFaxMemoryReceiveMode) {
            super(detailMessage);
            this.brCurrentFaxMemoryReceiveMode = brCurrentFaxMemoryReceiveMode;
        }
    }

    /**
     * 端末の連絡先からの取得
     */
    @SuppressLint("InlinedApi")
    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES",
            justification = "NORMALIZED_NUMBER is defined over API 16 Jelly Bean.")
    private Map<String, String> loadContactNameMap() throws IOException {
        // Maps each contact phone number to its display name, keyed by both the raw and the
        // normalized number with spaces and hyphens removed. For example, "03-1234 5678" becomes
        // the key "0312345678". When two rows share a key, the later row's name overwrites the
        // earlier one.
        final Map<String, String> contactNameMap = new HashMap<>();

        final ContentResolver cr = context.getContentResolver();
        final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // @Cleanup closes the cursor when the method exits, including on the cancel exception.
        @Cleanup final Cursor cursor = cr.query(uri, null, null, null, null);
        // The outer loop runs its body once and leaves through the break; it only scopes the
        // cursor alias.
        for (
                final Cursor c = cursor;
                true; ) {
            // getColumnIndex gives -1 for a missing column, and hasColumnValue then treats that
            // column as empty on every row.
            final int columnIndexOfPhoneName = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            final int columnIndexOfnumberHasType = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
            final int columnIndexOfphoneNumber = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int columnIndexOfnormalizedPhoneNumber = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // Checked per row; the IOException is caught by doInBackground and recorded as
                // error.
                if (isCancelRequested()) {
                    throw new IOException("cancel detected");
                }
                // Rows whose phone-number flag is absent or 0 are skipped.
                final int numberHasType = hasColumnValue(c, columnIndexOfnumberHasType) ? c.getInt(columnIndexOfnumberHasType) : 0;
                if (numberHasType == 0) {
                    continue;
                }
                final String contactsName = hasColumnValue(c, columnIndexOfPhoneName) ? c.getString(columnIndexOfPhoneName) : null;
                if (contactsName == null) {
                    continue;
                }
                final String phoneNumber =
                        hasColumnValue(c, columnIndexOfphoneNumber)
                                ? normalizeNumber(c.getString(columnIndexOfphoneNumber))
                                : null;
                final String normalizedPhoneNumber =
                        hasColumnValue(c, columnIndexOfnormalizedPhoneNumber)
                                ? normalizeNumber(c.getString(columnIndexOfnormalizedPhoneNumber))
                                : null;
                // Both forms are stored so that a caller ID can match either the number as entered
                // or its normalized form.
                if (phoneNumber != null) {
                    contactNameMap.put(phoneNumber, contactsName);
                }
                if (normalizedPhoneNumber != null) {
                    contactNameMap.put(normalizedPhoneNumber, contactsName);
                }
            }
            break;
        }
        return contactNameMap;
    }

    /**
     * Maps each speed-dial number to the vCard name. A null list gives an empty map. Cards with an
     * empty name or no tel list are skipped. Numbers are stripped of spaces and hyphens, as
     * normalizeNumber does.
     */
    private Map<String, String> buildVcardNameMap(List<Vcard> vcardList) throws IOException {
        final Map<String, String> vcardNameMap = new HashMap<>();
        if (vcardList == null) {
            return vcardNameMap;
        }
        for (final Vcard vcard : vcardList) {
            if (isCancelRequested()) {
                throw new IOException("cancel detected");
            }
            final String vcardName = vcard.getName("");
            if (vcardName.length() == 0) {
                continue;
            }
            final List<Vcard.Tel> telList = vcard.getTel();
            if (telList == null) {
                continue;
            }
            for (final Vcard.Tel tel : telList) {
                if (isCancelRequested()) {
                    throw new IOException("cancel detected");
                }
                if (tel.text == null) {
                    continue;
                }
                final String phoneNumber = tel.text
                        .replace(" ", "").replace("-", "");
                vcardNameMap.put(phoneNumber, vcardName);
            }
        }
        return vcardNameMap;
    }

    private boolean hasColumnValue(final Cursor cursor, int columnIndex) {
        // A negative index means the column is absent, and a SQL NULL counts as no value.
        return (columnIndex >= 0) && !cursor.isNull(columnIndex);
    }

    /**
     * Each callerId is looked up by exact string match. Entries with no match keep their value,
     * and a null entry list leaves the feed untouched.
     */
    private void applyCallerNames(FaxFeed feed, Map<String, String> nameMap) {
        final List<FaxEntry> faxEntryList = feed.getFaxEntryList();
        if (faxEntryList == null) {
            return;
        }
        // 番号(callerId)を名前(callerId)に置き換える。
        for (
                final FaxEntry faxEntry : faxEntryList) {
            final String callerId = faxEntry.getCallerId();
            final String callerName = nameMap.get(callerId);
            if (callerName != null) {
                faxEntry.setCallerId(callerName);
            }
        }
    }

    private String normalizeNumber(String v) {
        // Null passes through, so a missing column value yields no map key.
        return (v == null) ? (String) null : v.replace("-", "").replace(" ", "");
    }

    @SuppressFBWarnings("DE_MIGHT_IGNORE")
    @Override
    protected FaxFeed doInBackground(Void... params) {
        PhoenixClient p = null;
        try {
            // Only UNKNOWN and Storage let the task continue; any other mode aborts with that mode
            // attached.
            final OidFactory.BrSupportedFaxMemoryReceiveMode brCurrentFaxMemoryReceiveMode = faxRxFunc.execGetBrCurrentFaxMemoryReceiveMode();
            if (!(OidFactory.BrSupportedFaxMemoryReceiveMode.UNKNOWN.equals(brCurrentFaxMemoryReceiveMode) ||
                    OidFactory.BrSupportedFaxMemoryReceiveMode.Storage.equals(brCurrentFaxMemoryReceiveMode))) {
                throw new FaxRxWrongFaxMemoryReceiveModeException("by GetFaxFeedWithUpdateNameTaskBase", brCurrentFaxMemoryReceiveMode);
            }
            if (this.device instanceof WifiDevice) {
                // Public-auth verification applies only to Wi-Fi devices and happens before any
                // session exists.
                PasswordAuthView.verifyAuthPublic((WifiDevice) this.device);
            }
            p = faxRxFunc.getDevice().getPhoenixAdapter();
            // The session must be created before capabilities are read and before the client is
            // paused for public auth.
            p.createSession();
            if (this.device instanceof WifiDevice) {
                p.setPaused(((WifiDevice) this.device).isAuthPublic()); // 公開設定のフラグをセットします。
            }
            // A device that reports no fax capabilities cannot receive, so the task stops here.
            final ConstrainedCaps faxCapabilities = p.getCapabilities().getFax();
            if (faxCapabilities == null) {
                throw new FaxRxNotCapableException("");
            }
            final Constrained constrained = faxCapabilities.getConstrained();
            // A known constraint means fax receiving is restricted. The client's capabilities are
            // cleared before the exception carries the constraint out.
            if ((constrained != null) && !constrained.isUnknown()) {
                p.clearCapabilities();
                throw new FaxRxNotCapableException("")
                        .setFaxCapsConstrained(constrained);
            }

            FaxFeed feed = Checks.requireNonNull(p.getFaxFeed());

            final Capabilities capabilities = p.getCapabilities();
            // The speed-dial phone book is fetched only when the capabilities advertise it;
            // otherwise only the phone's contacts are used.
            if (capabilities.getPhoneBook(PhoneBookType.Speed) != null) {
                final List<Vcard> vcardList = Checks.requireNonNull(p.getPhoneBook(PhoneBookType.Speed)).getVcard();
                applyCallerNames(feed, buildVcardNameMap(vcardList));
            }
            applyCallerNames(feed, loadContactNameMap());
            return feed;
        } catch (final AuthPublicException e) {
            AppLog.log(tag, "doInBackground1", e);
            this.error = e;
            return null;
        } catch (final IOException e) {
            AppLog.log(tag, "doInBackground1", e);
            this.error = e;
            return null;
        } catch (final RuntimeException e) {
            AppLog.log(tag, "doInBackground2", e);
            this.error = e;
            return null;
        } catch (final Throwable e) {
            AppLog.log(tag, "doInBackground3", e);
            TheApp.logThrowable(tag, e);
            this.error = e;
            return null;
        } finally {
            // PhoenixAdapterを破壊/クリーンナップする
            try {
                // p is null when the failure came before the adapter was obtained. A
                // RuntimeException from closing is swallowed so it does not replace the result or
                // the recorded error.
                if (p != null) {
                    p.closeSession();
                }
            } catch (final RuntimeException e) {
                // ignore
            }
        }

    }
}
