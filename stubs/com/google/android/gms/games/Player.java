/*
 * Concrete here; the real Player is an interface.
 */
package com.google.android.gms.games;

/**
 * Play 游戏玩家的替身 (stand-in)
 */
public class Player {

    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
