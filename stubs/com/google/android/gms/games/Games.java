// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), a sign-in
// service that is not rebuilt here. Written from PlayGamesModule, its one caller, under the member
// names it uses: the current player is the signed-in Google account.
package com.google.android.gms.games;

import android.app.Activity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }
}
