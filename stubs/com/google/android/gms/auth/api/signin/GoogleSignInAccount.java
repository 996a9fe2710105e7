// A stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth),
// a sign-in service that can't be had here: it wraps the local account the stand-in signs in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
