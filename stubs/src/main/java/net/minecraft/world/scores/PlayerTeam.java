// Stand-in for the host class net.minecraft.world.scores.PlayerTeam: a named team with its members and rules.
package net.minecraft.world.scores;

import java.util.HashSet;
import java.util.Set;

public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new HashSet<>();
    private boolean allowFriendlyFire = true, seeFriendlyInvisibles = true;

    public PlayerTeam(Scoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; }

    public Scoreboard getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public Set<String> getPlayers() { return players; }
    public void setAllowFriendlyFire(boolean allow) { allowFriendlyFire = allow; }
    public void setSeeFriendlyInvisibles(boolean see) { seeFriendlyInvisibles = see; }
}
