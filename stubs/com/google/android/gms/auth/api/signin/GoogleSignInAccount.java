package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's GoogleSignInAccount: the account a sign-in produced. */
public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
