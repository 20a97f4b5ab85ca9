// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service that
// is not rebuilt here. Written from GoogleLoginModule, its one caller: signing in with a Google
// credential always succeeds, and the user's ID token is the Google ID token it was given.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
