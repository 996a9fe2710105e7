// A stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth), a
// sign-in service that can't be had here. Its sign-in intent opens the local internal.SignInHubActivity;
// signOut forgets the local account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove(SignInHubActivity.KEY_ACCOUNT_NAME).commit();
        return Tasks.forResult(null);
    }
}
