// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), a sign-in
// service that is not rebuilt here. Written from PlayGamesModule, its one caller, under the member
// names it uses: the current player is the signed-in Google account.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getHiResImageUrl();
}
