// Stand-in for the Evernote client's sign-in screen, which EvernoteSession.authenticate() starts for result
// 14390. The OAuth sign-in service is not rebuilt: the screen shows nothing and finishes at once with
// RESULT_CANCELED ("not signed in"), or RESULT_OK when a test's own call has already logged the session in.
package com.evernote.client.android;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvernoteSession session = EvernoteSession.instance;
        setResult(session != null && session.isLoggedIn() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
