// Stand-in for the host class net.minecraft.server.MinecraftServer: holds the levels and players and ticks them.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameRules gameRules = new GameRules();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final List<Runnable> tasks = new ArrayList<>();
    /** The world folder (system property host.worldDir, default run/world). */
    private final Path storageSource = Path.of(System.getProperty("host.worldDir", "run/world"));
    /**
     * Stays NORMAL, as this stub has no setter, while the real server reads and changes difficulty
     * in its world data.
     */
    private Difficulty difficulty = Difficulty.NORMAL;
    @Nullable private GameProfile singleplayerProfile;

    /** A server with the overworld and one level per other dimension key given. */
    public MinecraftServer(List<ResourceKey<Level>> dimensions) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        for (ResourceKey<Level> key : dimensions) levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public GameRules getGameRules() { return gameRules; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public Difficulty getDifficulty() { return difficulty; }

    /** Singleplayer means an integrated server with an owner profile. */
    public boolean isSingleplayer() { return singleplayerProfile != null; }
    public boolean isSingleplayerOwner(GameProfile profile) { return singleplayerProfile != null && singleplayerProfile.equals(profile); }
    public void setSingleplayerProfile(@Nullable GameProfile profile) { singleplayerProfile = profile; }

    public Path getServerDirectory() { return Path.of("."); }
    public Path getWorldPath(LevelResource resource) { return storageSource.resolve(resource.getId()).normalize(); }

    /** Queues work for the start of the next server tick. */
    public void execute(Runnable task) { synchronized (tasks) { tasks.add(task); } }

    /** One tick: queued tasks, ServerTickEvent.Pre, every level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        List<Runnable> now;
        synchronized (tasks) { now = new ArrayList<>(tasks); tasks.clear(); }
        for (Runnable r : now) r.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Only levels are ticked here; the real tick also ticks connections, the player list and
        // autosaves.
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
