// Stand-in for the host class net.minecraft.world.scores.Scoreboard: teams by name and which team each member is on.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByMember = new HashMap<>();

    @Nullable public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teams.put(name, t);
        return t;
    }

    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        PlayerTeam old = teamsByMember.put(member, team);
        if (old != null) old.getPlayers().remove(member);
        team.getPlayers().add(member);
        return true;
    }

    @Nullable public PlayerTeam getPlayersTeam(String member) { return teamsByMember.get(member); }
}
