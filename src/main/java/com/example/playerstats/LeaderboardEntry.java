package com.example.playerstats;

import java.util.UUID;

/**
 * One ranked player on a leaderboard and the value they are ranked by.
 */
public class LeaderboardEntry {
    private final UUID uuid;
    private final double value;

    /**
     * No checks are made: a null UUID or a NaN value is kept as given.
     */
    public LeaderboardEntry(UUID uuid, double value) {
        this.uuid = uuid;
        this.value = value;
    }

    public UUID getUuid() {
        return uuid;
    }

    public double getValue() {
        return value;
    }
}
