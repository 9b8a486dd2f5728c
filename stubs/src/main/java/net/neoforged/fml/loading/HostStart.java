// Stand-in for the host's start (net.neoforged.fml.loading.HostStart): loads the mod like NeoForge and runs a server (and client) in this JVM.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class HostStart {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Where config/ is kept: the system property host.gameDir, default "run". */
    public static final Path GAME_DIR = Path.of(System.getProperty("host.gameDir", "run"));

    private static Dist loadedDist;
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();
    private static final List<String> MIXIN_CONFIGS = new ArrayList<>();
    private static final List<ResourceKey<Level>> DIMENSIONS = new ArrayList<>();
    private static HostStart current;

    public final MinecraftServer server;
    public final boolean client;
    private ServerPlayer localPlayer;

    private HostStart(MinecraftServer server, boolean client) {
        this.server = server;
        this.client = client;
    }

    /** args[0] = server | client, args[1] (or -Dhost.ticks) = ticks to run (default: forever), at 20 ticks per second. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length == 0 || !(args[0].equals("server") || args[0].equals("client"))) {
            System.err.println("usage: HostStart server|client [ticks]");
            System.exit(2);
        }
        HostStart host = args[0].equals("client") ? startClient() : startServer();
        if (host.client) host.joinPlayer("Dev");
        String count = args.length > 1 ? args[1] : System.getProperty("host.ticks");
        long ticks = count != null ? Long.parseLong(count) : Long.MAX_VALUE;
        for (long i = 0; i < ticks; i++) {
            long start = System.nanoTime();
            host.tick(1);
            long left = 50_000_000L - (System.nanoTime() - start);
            if (left > 0) Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
        }
        host.stop();
        System.out.println("[HostStart] stopped after " + ticks + " ticks");
    }

    /** Loads the mod as a dedicated server (once per JVM) and starts a new server with its levels. */
    public static HostStart startServer() { return start(Dist.DEDICATED_SERVER); }

    /** Loads the mod as a client (once per JVM), starts the integrated server and the client. */
    public static HostStart startClient() { return start(Dist.CLIENT); }

    /** The player the client plays (the first one joined on the current host), or null. */
    public static ServerPlayer localPlayer() { return current == null ? null : current.localPlayer; }

    /** The mixin configs listed by the loaded mods' mods.toml files. */
    public static List<String> mixinConfigs() {
        if (loadedDist == null) readModFiles();
        return MIXIN_CONFIGS;
    }

    private static synchronized HostStart start(Dist dist) {
        if (loadedDist == null) loadMods(dist);
        else if (dist == Dist.CLIENT && loadedDist != Dist.CLIENT)
            throw new IllegalStateException("The mod was already loaded as a dedicated server in this JVM");
        MinecraftServer server = new MinecraftServer(DIMENSIONS);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        current = new HostStart(server, dist == Dist.CLIENT);
        return current;
    }

    /**
     * Creates a player in the overworld (with its saved data when it played on this server or in this world folder
     * before), adds it to the server and posts PlayerLoggedInEvent. On a client host the first player is the client's
     * player and the owner.
     */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        CompoundTag saved = server.getPlayerList().savedPlayers.get(player.getUUID());
        Path file = playerFile(player.getUUID());
        try {
            if (saved == null && Files.exists(file)) saved = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (saved != null) player.load(saved);
        if (localPlayer == null) {
            localPlayer = player;
            if (client) server.setSingleplayerProfile(player.getGameProfile());
        }
        server.getPlayerList().placeNewPlayer(player);
        if (client && player == localPlayer) Minecraft.start(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Posts PlayerLoggedOutEvent and takes the player off the server. */
    public void leavePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        if (player == localPlayer) localPlayer = null;
    }

    /** Respawn after death: a new player with the same profile in the overworld keeps the copyOnDeath attachments; posts PlayerEvent.Clone. */
    public ServerPlayer respawnPlayer(ServerPlayer dead) {
        server.getPlayerList().remove(dead);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), dead.getGameProfile());
        player.copyAttachmentsFrom(dead, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        server.getPlayerList().placeNewPlayer(player);
        if (dead == localPlayer) {
            localPlayer = player;
            if (client) Minecraft.start(player);
        }
        return player;
    }

    /** Logs every player out and writes the saved players to playerdata/ in the world folder, so a later start restores them. */
    public void stop() {
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) leavePlayer(p);
        try {
            for (Map.Entry<UUID, CompoundTag> e : server.getPlayerList().savedPlayers.entrySet()) {
                Files.createDirectories(playerFile(e.getKey()).getParent());
                NbtIo.writeCompressed(e.getValue(), playerFile(e.getKey()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path playerFile(UUID id) { return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(id + ".dat"); }

    /** Runs n server ticks (and on a client host n client ticks after each). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (client) Minecraft.getInstance().tick();
        }
    }

    private static void loadMods(Dist dist) {
        FMLEnvironment.dist = dist;
        Map<String, Path> mods = readModFiles();
        loadedDist = dist;
        IEventBus modBus = BusBuilder.builder().build();
        for (Map.Entry<String, Path> mod : mods.entrySet()) {
            ModContainer container = new ModContainer(mod.getKey());
            CONTAINERS.add(container);
            try {
                boolean constructed = false;
                for (String cls : scan(mod.getValue(), "Lnet/neoforged/fml/common/Mod;")) {
                    Class<?> c = Class.forName(cls, true, HostStart.class.getClassLoader());
                    if (!c.getAnnotation(Mod.class).value().equals(mod.getKey())) continue;
                    c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                    constructed = true;
                }
                if (!constructed) throw new IllegalStateException("No @Mod class for " + mod.getKey() + " next to its mods.toml in " + mod.getValue());
                for (String cls : scan(mod.getValue(), "Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                    Class<?> c = Class.forName(cls, true, HostStart.class.getClassLoader());
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    if (!List.of(sub.value()).contains(dist)) continue;
                    (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
                }
                findDimensions(mod.getValue());
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load mod " + mod.getKey(), e);
            }
        }
        postRegistryEvents(modBus);
        printRegistered(mods.keySet());
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        for (ModContainer container : CONTAINERS) {
            for (ModConfig config : container.configs) {
                try {
                    config.getSpec().load(GAME_DIR.resolve("config").resolve(config.getFileName()));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot load config " + config.getFileName(), e);
                }
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) modBus.post(new BuildCreativeModeTabContentsEvent(tab));
        if (dist == Dist.CLIENT) {
            Minecraft.start();
            for (Item item : BuiltInRegistries.ITEM) item.initializeClient(ext -> IClientItemExtensions.BY_ITEM.put(item, ext));
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterColorHandlersEvent.Item());
            modBus.post(new RegisterParticleProvidersEvent());
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new RegisterGuiLayersEvent());
            modBus.post(new FMLClientSetupEvent());
        }
    }

    /** Reads each mods.toml on the classpath: mod ids with their root, mixin configs; marks the mods loaded. */
    private static Map<String, Path> readModFiles() {
        Map<String, Path> mods = new LinkedHashMap<>();
        MIXIN_CONFIGS.clear();
        try {
            Enumeration<URL> urls = HostStart.class.getClassLoader().getResources(MODS_TOML);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                Path toml = toPath(url.toURI());
                Path root = toml.getParent().getParent();
                String section = "";
                for (String line : Files.readAllLines(toml, StandardCharsets.UTF_8)) {
                    String s = line.strip();
                    if (s.startsWith("[")) section = s;
                    Matcher m = Pattern.compile("^(\\w+)\\s*=\\s*\"([^\"]*)\"").matcher(s);
                    if (!m.find()) continue;
                    if (section.equals("[[mods]]") && m.group(1).equals("modId")) {
                        mods.put(m.group(2), root);
                        ModList.get().add(m.group(2));
                    } else if (section.equals("[[mixins]]") && m.group(1).equals("config")) MIXIN_CONFIGS.add(m.group(2));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        return mods;
    }

    private static Path toPath(URI uri) throws IOException {
        if (uri.getScheme().equals("jar")) {
            try { FileSystems.getFileSystem(uri); } catch (FileSystemNotFoundException e) { FileSystems.newFileSystem(uri, Map.of()); }
        }
        return Path.of(uri);
    }

    /** The classes under {@code root} carrying the runtime annotation {@code desc}, read with ASM (no class is loaded). */
    private static List<String> scan(Path root, String desc) throws IOException {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                boolean[] hit = {false};
                new ClassReader(Files.readAllBytes(p)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String d, boolean visible) {
                        if (d.equals(desc)) hit[0] = true;
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (hit[0]) {
                    String rel = root.relativize(p).toString().replace(root.getFileSystem().getSeparator(), ".");
                    found.add(rel.substring(0, rel.length() - ".class".length()));
                }
            }
        }
        return found;
    }

    /** Each data/<ns>/dimension/<path>.json of the mod becomes a level key. */
    private static void findDimensions(Path root) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path rel = data.relativize(p);
                if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("dimension") || !p.toString().endsWith(".json")) continue;
                String path = rel.subpath(2, rel.getNameCount()).toString().replace(rel.getFileSystem().getSeparator(), "/");
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), path.substring(0, path.length() - ".json".length())));
                if (!DIMENSIONS.contains(key)) DIMENSIONS.add(key);
            }
        }
    }

    /** One RegisterEvent per registry: blocks, effects and entity types before items, then the rest in registry order. */
    private static void postRegistryEvents(IEventBus modBus) {
        NeoForgeRegistries.ATTACHMENT_TYPES.hashCode();
        Set<Registry<?>> order = new LinkedHashSet<>();
        for (ResourceKey<?> key : List.of(Registries.MOB_EFFECT, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM))
            order.add(BuiltInRegistries.REGISTRY.get(key.location()));
        for (Registry<?> r : BuiltInRegistries.REGISTRY) order.add(r);
        for (Registry<?> r : order) modBus.post(new RegisterEvent(r.key(), r));
    }

    private static void printRegistered(Set<String> modIds) {
        for (Registry<?> r : BuiltInRegistries.REGISTRY) {
            long n = r.keySet().stream().filter(id -> modIds.contains(id.getNamespace())).count();
            if (n > 0) System.out.println("[HostStart] registered " + n + " in " + r.key().location());
        }
    }
}
