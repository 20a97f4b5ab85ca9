// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service that
// is not rebuilt here. Written from GoogleLoginModule, its one caller: signing in with a Google
// credential always succeeds, and the user's ID token is the Google ID token it was given.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        currentUser = new FirebaseUser(credential.idToken);
        return Tasks.forResult(currentUser);
    }
}
