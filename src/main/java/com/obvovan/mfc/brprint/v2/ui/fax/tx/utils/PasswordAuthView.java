/*
 * Drives the fax-send authentication UI, where a lock layout and a content layout are toggled, and
 * the content shows either a password form or a status message. verifyAuthPublic checks the device
 * and throws AuthPublicException with a status, or toAuthPublicStatus maps an HTTP error to one.
 * showErrorDialog then either shows a dialog or calls updateVisibility, which routes through
 * updateLayout to the form or the message. The entered password goes to the listener and, when
 * allowed and checked, to AuthPasswordStore.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.fax.AuthPublicException;
import com.obvovan.mfc.brprint.v2.dev.fax.AuthPublicStatus;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityStatus;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityType;
import com.google.api.client.http.HttpResponseException;

import lombok.Setter;

import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;
import static validation.Checks.requireNonNull;

public class PasswordAuthView {

  public interface PasswordListener {
    void onPasswordEntered(String password);
  }

  private FragmentManager fragmentManager;
  private Activity activity;

  private FrameLayout contentLayout;
  private View passwordLayout;
  private View statusLayout;
  private FrameLayout lockLayout;
  /**
   * Receives the confirmed password; if it is null, confirming only hides the keyboard and
   * optionally saves the password.
   */
  @Setter
  private PasswordListener listener;

  public PasswordAuthView(
          Activity activity,
          FragmentManager fragmentManager,
          FrameLayout contentLayout,
          View passwordLayout,
          View statusLayout,
          FrameLayout lockLayout
  ) {
    this.activity = activity;
    this.fragmentManager = fragmentManager;
    this.contentLayout = contentLayout;
    this.passwordLayout = passwordLayout;
    this.statusLayout = statusLayout;
    this.lockLayout = lockLayout;
  }

  // Restricts password input to printable ASCII characters
  private NumberKeyListener passwordKeyListener = new NumberKeyListener() {
    @Override
    protected char[] getAcceptedChars() {
      // Used as an InputFilter on the password field, so typed or pasted characters outside this
      // set are dropped.
      return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"#$%&'()*+,-./:;<=>?@[]^_ ".toCharArray();
    }

    @Override
    public int getInputType() {
      return InputType.TYPE_CLASS_TEXT;
    }
  };

  /**
   * Example: 401 gives InvalidPassword, 403 gives LockedOut, and any other code, such as 500,
   * stays Unknown.
   */
  public static AuthPublicStatus toAuthPublicStatus(HttpResponseException e) {
    AuthPublicStatus status = AuthPublicStatus.Unknown;
    switch (e.getStatusCode()) {
      case HTTP_UNAUTHORIZED:
        status = AuthPublicStatus.InvalidPassword;
        break;
      case HTTP_FORBIDDEN:
        status = AuthPublicStatus.LockedOut;
        break;
    }
    return status;
  }


  /**
   * Fills the status layout's title and message for LockedOut or Disabled; any other status sets
   * both to empty text and leaves the link's visibility unchanged.
   */
  private void showStatusMessage(AuthPublicStatus status) {
    String title = "", message = "";
    TextView titleView = (TextView) requireNonNull(statusLayout).findViewById(R.id.title);
    TextView messageView = (TextView) requireNonNull(statusLayout).findViewById(R.id.message);
    TextView linkView = (TextView) requireNonNull(statusLayout).findViewById(R.id.secure_function_lock_security_settings_link);
    switch (status) {
      case LockedOut:
        title = requireNonNull(activity).getString(R.string.fax_tx_auth_public_locked_out_title);
        message = requireNonNull(activity).getString(R.string.fax_tx_auth_public_locked_out_message);
        linkView.setVisibility(View.GONE);
        break;
      case Disabled:
        title = requireNonNull(activity).getString(R.string.fax_tx_auth_public_disabled_title);
        message = requireNonNull(activity).getString(R.string.fax_tx_auth_public_disabled_message);
        linkView.setVisibility(View.VISIBLE);
        // The link opens the security settings page on the default device, addressed by its
        // connector identifier, in an external viewer.
        linkView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String ip = TheApp.getInstance().getDeviceList().getDefault().getConnector().getConnectorIdentifier().toString();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format("https://%s/admin/securitysettings.html", ip)));
            activity.startActivityForResult(intent, 1001);
          }
        });
        break;
    }
    titleView.setText(title);
    messageView.setText(message);
  }


  private void setupPasswordForm() {
    EditText passwordField = (EditText) requireNonNull(passwordLayout).findViewById(R.id.password);
    CheckBox showPasswordCheckBox = (CheckBox) requireNonNull(passwordLayout).findViewById(R.id.show_password);
    CheckBox savePasswordCheckBox = (CheckBox) requireNonNull(passwordLayout).findViewById(R.id.save_password);
    LinearLayout savePasswordLayout = (LinearLayout) requireNonNull(passwordLayout).findViewById(R.id.save_password_layout);
    Button confirmButton = (Button) requireNonNull(passwordLayout).findViewById(R.id.confirm_button);

    showPasswordCheckBox.setChecked(false);
    savePasswordCheckBox.setChecked(false);
    // The save option is shown only when AuthPasswordStore reports it available, so the checkbox
    // stays unchecked and hidden otherwise.
    savePasswordLayout.setVisibility(isSavePasswordAllowed() ? View.VISIBLE : View.GONE);

    // Clearing the field before the watcher is attached means this reset does not trigger it.
    passwordField.setText("");
    // The length filter caps input at 32 characters, so a valid password is 8 to 32 characters
    // long.
    passwordField.setFilters(new InputFilter[]{passwordKeyListener, new InputFilter.LengthFilter(32)});
    passwordField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Example: "abc1234" (7 chars) keeps the button disabled, and typing one more character
        // enables it.
        confirmButton.setEnabled(charSequence.toString().length() >= 8);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Checked shows plain text and unchecked masks it; the caret is then moved to the end so
        // typing continues after the last character.
        requireNonNull(passwordField).setTransformationMethod(
                checked ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance()
        );
        requireNonNull(passwordField).setSelection(passwordField.getText().length());
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) requireNonNull(activity).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        String password = passwordField.getText().toString();

        // The password is stored only when the user opted in, before the listener is called.
        if (savePasswordCheckBox.isChecked()) {
          AuthPasswordStore.getInstance().setPassword(password);
        }
        if (listener != null) {
          listener.onPasswordEntered(password);
        }
      }
    });
  }

  private boolean isSavePasswordAllowed() {
    return AuthPasswordStore.available;
  }

  /**
   * Exactly one of the password form and the status layout is visible after this call.
   */
  private void switchLayout(boolean isPasswordLayout) {
    requireNonNull(passwordLayout).setVisibility(isPasswordLayout ? View.VISIBLE : View.GONE);
    requireNonNull(statusLayout).setVisibility(isPasswordLayout ? View.GONE : View.VISIBLE);
  }

  /**
   * HasNoPassword shows the password form, while Disabled and LockedOut show the status message;
   * any other status leaves both unchanged.
   */
  private void updateLayout(AuthPublicStatus status) {
    switch (status) {
      case HasNoPassword:
        switchLayout(true);
        setupPasswordForm();
        break;
      case Disabled:
      case LockedOut:
        switchLayout(false);
        showStatusMessage(status);
        break;
    }
  }

  /**
   * Returns without throwing when the device does not use public authentication; otherwise each
   * failed check throws with its own status, in this order.
   */
  public static void verifyAuthPublic(WifiDevice device) throws AuthPublicException {
    // The capability data is refreshed first so the later checks read current values.
    device.refreshPhoenixCapability();

    if (device.isAuthPublic()) {
      OidFactory.BrEnable secureFunctionLock;
      // A missing value counts as Enable, so only an explicit Disable raises SecureFunctionLock.
      secureFunctionLock = device.getOid().getFaxRxFunctionLock().getValueOrDefault(OidFactory.BrEnable.Enable);
      if (secureFunctionLock == OidFactory.BrEnable.Disable) {
        throw new AuthPublicException(
                "Fax receive functions locked",
                AuthPublicStatus.SecureFunctionLock
        );
      }

      PhoenixCapbilityStatus mibValFaxRxAuthPublicStatus = device.getMibValbrPhoenixCapbility().get(PhoenixCapbilityType.AuthPublic);
      // A missing AuthPublic capability is treated as Unsupported and then mapped through
      // fromPhoenixCapbilityStatus.
      if (mibValFaxRxAuthPublicStatus == null) {
        mibValFaxRxAuthPublicStatus = PhoenixCapbilityStatus.Unsupported;
      }

      if (mibValFaxRxAuthPublicStatus != PhoenixCapbilityStatus.Enabled) {
        throw new AuthPublicException(
                "AuthPublic status is not Enabled.",
                AuthPublicStatus.fromPhoenixCapbilityStatus(mibValFaxRxAuthPublicStatus)
        );
      }

      // This check is reached only when AuthPublic is Enabled; a failed password check raises
      // HasNoPassword.
      if (!device.verifyPhoenixPassword()) {
        throw new AuthPublicException(
                "Has no saved password",
                AuthPublicStatus.HasNoPassword
        );
      }
    }
  }

  /**
   * Disabled and HasNoPassword are shown in place via updateVisibility, and the other statuses get
   * a dialog tagged for the fragment manager.
   */
  public void showErrorDialog(AuthPublicStatus status) {
    switch (status) {
      case LockedOut:
        DialogFactory
                .createAuthPublicLockedOutDialog(requireNonNull(activity))
                .show(requireNonNull(fragmentManager), "fmtag.auth.public.locked.out");
        break;
      case Disabled:
        updateVisibility(false, status);
        break;
      case SecureFunctionLock:
        DialogFactory
                .createSecureFunctionLockDialog(requireNonNull(activity))
                .show(requireNonNull(fragmentManager), "fmtag.secure.function.lock");
        break;
      case InvalidPassword:
        // The stored password is cleared before the error dialog, so the next attempt does not
        // reuse the rejected one.
        AuthPasswordStore.getInstance().clearPassword();
        DialogFactory
                .createAuthPublicPasswordIncorrectDialog(requireNonNull(activity))
                .show(requireNonNull(fragmentManager), "fmtag.auth.public.password.incorrect");
        break;
      case HasNoPassword:
        updateVisibility(false, status);
        break;
      // Unknown and every status not listed above fall back to the server error dialog.
      default:
        DialogFactory
                .createDeviceServerErrorDialog(requireNonNull(activity))
                .show(requireNonNull(fragmentManager), "fmtag.device.server.error");
        break;

    }
  }

  /**
   * True shows only the lock layout; false shows the content and picks the password form or status
   * message from status.
   */
  public void updateVisibility(boolean isLocked, AuthPublicStatus status) {
    if (isLocked) {
      requireNonNull(lockLayout).setVisibility(View.VISIBLE);
      requireNonNull(contentLayout).setVisibility(View.GONE);
    } else {
      requireNonNull(lockLayout).setVisibility(View.GONE);
      requireNonNull(contentLayout).setVisibility(View.VISIBLE);
      updateLayout(status);
    }
  }
}
