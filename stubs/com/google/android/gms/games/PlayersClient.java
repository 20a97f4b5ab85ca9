// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), a sign-in
// service that is not rebuilt here. Written from PlayGamesModule, its one caller, under the member
// names it uses: the current player is the signed-in Google account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player() {
            public String getPlayerId() { return account.getId(); }
            public String getDisplayName() { return account.getDisplayName(); }
            public String getHiResImageUrl() { return account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString(); }
        });
    }
}
