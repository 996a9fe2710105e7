// A stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth), a
// sign-in service that can't be had here. The signed-in account is a local android.accounts.Account
// kept in SharedPreferences by internal.SignInHubActivity until GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Status code of a sign-in the user cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString(SignInHubActivity.KEY_ACCOUNT_NAME, null);
        return name == null ? null : new GoogleSignInAccount(new Account(name, SignInHubActivity.ACCOUNT_TYPE));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(SignInHubActivity.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(new Account(name, SignInHubActivity.ACCOUNT_TYPE)));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SignInHubActivity.PREFS, Context.MODE_PRIVATE);
    }
}
