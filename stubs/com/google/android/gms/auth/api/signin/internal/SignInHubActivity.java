// A stand-in for Google Sign-In's sign-in screen (com.google.android.gms:play-services-auth), a
// sign-in service that can't be had here. It signs in a local account at once: the account name is
// kept in SharedPreferences (read by GoogleSignIn.getLastSignedInAccount) and returned in the result.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String PREFS = "google_sign_in_stand_in";
    public static final String KEY_ACCOUNT_NAME = "account_name";
    public static final String ACCOUNT_TYPE = "com.google";
    /** The local account this stand-in signs in. */
    public static final String LOCAL_ACCOUNT_NAME = "local@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNT_NAME, LOCAL_ACCOUNT_NAME).commit();
        setResult(RESULT_OK, new Intent().putExtra(KEY_ACCOUNT_NAME, LOCAL_ACCOUNT_NAME));
        finish();
    }
}
