/*
 * Keeps each player's six belt cores in five places at once and shows them in a menu beside the
 * player's 27 backpack slots and 9 hotbar slots. The five places are a static map keyed by UUID, a
 * compressed NBT file in the world's data folder, the custom data of each belt item in the
 * player's inventory, a player data attachment, and the player's persistent data.
 * loadFromAttachment takes the first usable source in a fixed order and writes the result back to
 * the others. saveToAttachment copies a container into the map and then writes every store. The
 * menu saves on the server when it opens, when the core container changes and when it closes, and
 * it locks the belt in use so it cannot be moved.
 */
package com.w.cryptidcove.menu;

import com.w.cryptidcove.WCryptidcoveMod;
import com.w.cryptidcove.item.CoreBeltItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Menu slot order is fixed by the constructor: 0–5 are the cores, 6–32 the backpack (player
 * inventory 9–35) and 33–41 the hotbar (player inventory 0–8). The bound 42 in quickMoveStack and
 * the 33 + selected belt index both depend on this order.
 */
public class CoreBeltMenu extends AbstractContainerMenu {

    /**
     * Sizes the core container, every snapshot array and every read loop. CORE_SLOT_XYS must have
     * exactly this many rows, because the constructor indexes it once per core slot.
     */
    public static final int CORE_SLOT_COUNT = 6;
    /**
     * The same list key is used in the world file, the belt custom data, the attachment and the
     * persistent data. Each entry in the list is a compound holding an int Slot and an Item
     * compound.
     */
    public static final String CORE_INVENTORY_TAG = "CoreBeltCores";

    /**
     * Returns a dedicated folder inside the world's data directory for this mod:
     *   <world_root>/data/wcryptidcovemod/
     * or null if it cannot be resolved (e.g. on the client).
     * Uses reflection on getWorldPath/getLevelPath if present.
     * Note: getWorldPath/getLevelPath are internal Minecraft APIs and may change between versions.
     */
    private static final Path getWorldDataDirOrNull(Player p) {
        // Only a ServerLevel can reach the server, so a client-side or null player gets null here,
        // and every file read or write then does nothing.
        if (!(p != null && p.level() instanceof ServerLevel sl)) return null;
        try {
            MinecraftServer server = sl.getServer();

            // Try server.getWorldPath(LevelResource.ROOT) via reflection first
            Path worldRoot = null;
            // getMethod finds only public methods. If the lookup or the call throws, worldRoot
            // stays null and the next fallback runs.
            try {
                Method getWorldPath =
                    server.getClass().getMethod("getWorldPath", LevelResource.class);
                worldRoot = (Path) getWorldPath.invoke(server, LevelResource.ROOT);
            } catch (Throwable ignore) { /* fall through */ }

            // Fallback: server.storageSource.getLevelPath(LevelResource.ROOT)
            if (worldRoot == null) {
                // Reads the non-public storageSource field directly. Any failure here, such as a
                // missing field or refused access, is swallowed and leaves worldRoot null.
                try {
                    Field fStorage =
                        MinecraftServer.class.getDeclaredField("storageSource");
                    fStorage.setAccessible(true);
                    Object storageSource = fStorage.get(server);
                    Method getLevelPath =
                        storageSource.getClass().getMethod("getLevelPath", LevelResource.class);
                    worldRoot = (Path) getLevelPath.invoke(storageSource, LevelResource.ROOT);
                } catch (Throwable ignore) { /* fall through */ }
            }

            // Last resort: try <server.dir>/world
            if (worldRoot == null) {
                // This guess assumes the world folder is named "world" under the server directory.
                // It is used only when both reflective lookups gave nothing.
                try { worldRoot = server.getServerDirectory().resolve("world"); }
                catch (Throwable ignore) { /* last chance failed */ }
            }

            if (worldRoot == null) return null;
            Path dataDir = worldRoot.resolve("data").resolve("wcryptidcovemod");
            // Does nothing if the folder already exists. If it throws, the outer catch returns
            // null and callers skip the file entirely.
            Files.createDirectories(dataDir);
            return dataDir;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Removing the four dashes leaves the 32 hex digits of the UUID, so each player's file name is
     * "core_belt_" plus 32 characters plus ".dat".
     */
    private static final String getPlayerFileName(UUID u) {
        // UUID without dashes as the file name
        return "core_belt_" + u.toString().replace("-", "") + ".dat";
    }

    /** Save a snapshot of 6 core slots to world: data/wcryptidcovemod/core_belt_<uuid>.dat */
    public static final void syncToWorldFileNow(Player p, ItemStack[] snapOrig) {
        // The array must hold at least CORE_SLOT_COUNT entries. A shorter one throws inside the
        // try below, so no file is written.
        if (p == null || snapOrig == null) return;
        try {
            Path dir = getWorldDataDirOrNull(p);
            if (dir == null) return;

            UUID pu = p.getUUID();
            RegistryAccess reg = p.level().registryAccess();

            // Only non-empty slots become entries, so a belt with no cores writes an empty list
            // and still overwrites any older file.
            CompoundTag root = new CompoundTag();
            root.putString("PlayerUUID", pu.toString());

            ListTag cores = new ListTag();
            for (int i = 0; i < CORE_SLOT_COUNT; i++) {
                ItemStack s = snapOrig[i];
                if (s == null || s.isEmpty()) continue;
                CompoundTag slot = new CompoundTag();
                slot.putInt("Slot", i);
                slot.put("Item", s.save(reg));
                cores.add(slot);
            }
            root.put(CORE_INVENTORY_TAG, cores);

            Path target = dir.resolve(getPlayerFileName(pu));
            // Replaces the whole file with the new compound. Slots left out of the list read back
            // as empty.
            NbtIo.writeCompressed(root, target);

            // force the write (best-effort; ignore failures)
            try (FileChannel ch = FileChannel.open(target, StandardOpenOption.WRITE)) {
                ch.force(true);
            } catch (Throwable ignore) { /* ignore */ }

        } catch (Throwable ignore) { /* ignore errors */ }
    }

    /** Try to load snapshot from world/data/wcryptidcovemod/core_belt_<uuid>.dat */
    @Nullable
    public static final ItemStack[] loadFromWorldFileOrNull(Player p) {
        if (p == null) return null;
        try {
            Path dir = getWorldDataDirOrNull(p);
            if (dir == null) return null;
            Path target = dir.resolve(getPlayerFileName(p.getUUID()));
            // A missing file returns null, and loadFromAttachment then moves on to the next
            // source.
            if (!Files.exists(target)) return null;

            CompoundTag root = NbtIo.readCompressed(target, NbtAccounter.unlimitedHeap());
            if (root == null) return null;
            if (!root.contains(CORE_INVENTORY_TAG, Tag.TAG_LIST)) return null;

            ListTag cores = root.getList(CORE_INVENTORY_TAG, Tag.TAG_COMPOUND);
            RegistryAccess reg = p.level().registryAccess();

            ItemStack[] snap = new ItemStack[CORE_SLOT_COUNT];
            // Prefills with EMPTY so that slots with no entry are never null for callers.
            for (int i = 0; i < CORE_SLOT_COUNT; i++) snap[i] = ItemStack.EMPTY;

            for (int j = 0; j < cores.size(); j++) {
                CompoundTag slot = cores.getCompound(j);
                // Entries that lack a Slot or an Item compound, or whose Slot falls outside 0–5,
                // are skipped. If two entries name the same slot, the later non-empty one wins.
                if (!slot.contains("Slot") || !slot.contains("Item", Tag.TAG_COMPOUND)) continue;
                int idx = slot.getInt("Slot");
                if (idx < 0 || idx >= CORE_SLOT_COUNT) continue;
                ItemStack parsed = ItemStack.parseOptional(reg, slot.getCompound("Item"));
                if (!parsed.isEmpty()) snap[idx] = parsed;
            }

            // consider present only if any non-empty exists
            boolean any = false; for (ItemStack s : snap) if (!s.isEmpty()) { any = true; break; }
            // A file that parses to six empty slots is treated like a missing file. A saved empty
            // belt therefore lets loadFromAttachment fall through to the next source.
            return any ? snap : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    // in-memory cores cache (tiny)
    private static final ConcurrentHashMap<UUID, ItemStack[]> CORE_MEM_CACHE =
            new ConcurrentHashMap<>();

    // ====== LAYOUT CONSTANTS ======
    public static final int[] COL_XS = {11, 34, 57, 80, 103, 126, 149, 172, 195};

    /**
     * Y positions of the three backpack rows. Each is 21 pixels below the one before.
     */
    public static final int INV_ROW0_Y = 108;
    public static final int INV_ROW1_Y = 129;
    public static final int INV_ROW2_Y = 150;
    public static final int HOTBAR_Y   = 178;

    /**
     * One slot's height. It is used only to derive GUI_TOTAL_H.
     */
    public static final int SLOT_STEP = 18;

    // ====== CORE GRID PLACEMENT ======
    public static final int[][] CORE_SLOT_XYS = {
        {104,  9},
        {78,  19}, {130, 19},
        {78,  51}, {130, 51},
        {104, 61}
    };

    // ====== PAGE TOTALS ======
    public static final int GUI_TOTAL_W = 223;
    /**
     * 178 + 18 + 7 = 203. This is the hotbar row plus one slot plus a bottom margin.
     */
    public static final int GUI_TOTAL_H = HOTBAR_Y + SLOT_STEP + 7;   // 203

    private final Player owner;
    private final InteractionHand beltHand;

    // Copy of the belt stack taken when the menu opened, used to recognise the belt.
    @Nullable
    private final ItemStack beltStackCached;
    /**
     * Either 33 + the selected hotbar index when the belt is in the main hand, or -1 for the off
     * hand.
     */
    private final int beltInventorySlotIndex;

    /**
     * Filled by loadFromAttachment for this menu alone. Saves copy its stacks into the cache
     * rather than sharing them.
     */
    private final Container coreContainer;

    /**
     * Key of the compound kept in the player's persistent data. Its presence also tells
     * loadFromAttachment that the player already has a saved record.
     */
    public static final String PERSISTENT_KEY = "wcryptidcovemod:core_belt_inventory";
    /**
     * Key inside each belt item's CUSTOM_DATA. Under it is a compound holding the
     * CORE_INVENTORY_TAG list.
     */
    public static final String BELT_ITEM_DATA_KEY = "wcryptidcovemod_core_belt_cores";

    /**
     * Hands are checked main hand first, so a belt in the main hand wins. If neither hand holds a
     * belt, MAIN_HAND is returned anyway.
     */
    private static InteractionHand findBeltHand(Player p) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (p.getItemInHand(hand).getItem() instanceof CoreBeltItem) return hand;
        }
        return InteractionHand.MAIN_HAND;
    }

    /**
     * Both short constructors recompute the hand from what the player holds now. The extra buffer
     * in the second one is never read.
     */
    public CoreBeltMenu(int pContainerId, Inventory pPlayerInventory) {
        this(pContainerId, pPlayerInventory, findBeltHand(pPlayerInventory.player));
    }

    public CoreBeltMenu(int pContainerId, Inventory pPlayerInventory, RegistryFriendlyByteBuf extra) {
        this(pContainerId, pPlayerInventory, findBeltHand(pPlayerInventory.player));
    }

    public CoreBeltMenu(int pContainerId, Inventory pPlayerInventory, InteractionHand beltHand) {
        super(WCryptidcoveMod.CORE_BELT_MENU.get(), pContainerId);

        this.owner = pPlayerInventory.player;
        this.beltHand = beltHand;
        // Copied so that later changes to the held stack leave this reference copy unchanged.
        this.beltStackCached = pPlayerInventory.player.getItemInHand(beltHand).copy();

        if (beltHand == InteractionHand.MAIN_HAND) {
            // The main hand gives the hotbar's menu slot, 33 plus the selected hotbar index
            // (33..41); the off hand has no slot in this menu (-1). isTheBeltItself and
            // quickMoveStack compare menu slot indexes against this value.
            this.beltInventorySlotIndex = 33 + pPlayerInventory.selected;
        } else {
            this.beltInventorySlotIndex = -1;
        }

        // On the server this load may already rewrite the file, the belts and the player data from
        // the source it chose.
        this.coreContainer = loadFromAttachment(this.owner);
        // The container always has CORE_SLOT_COUNT slots, so this size check passes.
        checkContainerSize(this.coreContainer, CORE_SLOT_COUNT);
        this.coreContainer.startOpen(this.owner);

        // 6 core slots (0..5)
        for (int i = 0; i < CORE_SLOT_COUNT; i++) {
            addSlot(new CoreSlot(this.coreContainer, i, CORE_SLOT_XYS[i][0], CORE_SLOT_XYS[i][1]));
        }

        // Backpack 3 rows (LOCKED vs belt)
        final int[] ROW_YS = {INV_ROW0_Y, INV_ROW1_Y, INV_ROW2_Y};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Backpack rows map to player inventory 9–35. For example, row 1 column 2 gives 2
                // + 9 + 9 = 20, and it becomes menu slot 6 + 9 + 2 = 17.
                int slotIdx = col + row * 9 + 9;
                addSlot(new LockableBeltSlot(pPlayerInventory, slotIdx, COL_XS[col], ROW_YS[row], this::isTheBeltItself));
            }
        }

        // Hotbar (LOCKED vs belt)
        for (int col = 0; col < 9; col++) {
            // Hotbar columns map to player inventory 0–8 and are added last, so they become menu
            // slots 33–41.
            addSlot(new LockableBeltSlot(pPlayerInventory, col, COL_XS[col], HOTBAR_Y, this::isTheBeltItself));
        }

        // Save immediately on the server once the menu is opened
        if (this.owner != null && !this.owner.level().isClientSide()) {
            // Writes the loaded cores back to every store at once, so all copies agree from the
            // moment the menu opens.
            saveToAttachment(this.owner, this.coreContainer);
        }
    }

    /**
     * LockableBeltSlot passes its Slot.index here, which is the index within the player inventory,
     * together with the stack involved. A stack that is not a belt is never locked. A belt is
     * locked if its index matches, if its item and components equal the opening copy (so an
     * identical second belt is locked too), or if it is the very stack object in the belt hand.
     */
    private boolean isTheBeltItself(int inventorySlot, ItemStack stackInSlot) {
        if (stackInSlot == null || stackInSlot.isEmpty()) return false;
        if (!(stackInSlot.getItem() instanceof CoreBeltItem)) return false;
        if (inventorySlot == this.beltInventorySlotIndex) return true;
        if (this.beltStackCached != null && !this.beltStackCached.isEmpty() && ItemStack.isSameItemSameComponents(this.beltStackCached, stackInSlot)) return true;
        // Loading and saving the cores rewrites the held belt's data, so the copy above can stop
        // matching it; the stack in the hand is therefore matched as itself.
        return stackInSlot == this.owner.getItemInHand(this.beltHand);
    }

    /**
     * Only these four registered core items may enter a core slot.
     */
    public static boolean isCoreItem(ItemStack pStack) {
        if (pStack == null || pStack.isEmpty()) return false;
        return pStack.is(WCryptidcoveMod.SMALL_SLIME_CORE.get())
            || pStack.is(WCryptidcoveMod.BOULDER_GOLEM_CORE.get())
            || pStack.is(WCryptidcoveMod.TREE_ENT_CORE.get())
            || pStack.is(WCryptidcoveMod.GIANT_SPIDER_CORE.get());
    }

    private class CoreSlot extends Slot {
        CoreSlot(Container inv, int idx, int x, int y) { super(inv, idx, x, y); }

        @Override
        public boolean mayPlace(ItemStack pStack) {
            // Besides the core-type check, a core is refused if another core slot already holds
            // the same item, whatever its components or count. For example, with a slime core in
            // slot 0, a second slime core is refused in slot 3, while the slot's own index is
            // skipped, so slot 0 itself is not blocked.
            if (!isCoreItem(pStack)) return false;
            for (int i = 0; i < CORE_SLOT_COUNT; i++) {
                if (i == this.index) continue;
                ItemStack other = this.container.getItem(i);
                if (other != null && !other.isEmpty() && ItemStack.isSameItem(other, pStack)) return false;
            }
            return true;
        }
    }

    /**
     * A player-inventory slot whose pickup and placement are vetoed whenever the shared predicate
     * calls the stack the belt in use.
     */
    private static class LockableBeltSlot extends Slot {
        private final BiPredicate<Integer, ItemStack> lockPredicate;

        LockableBeltSlot(Container inv, int idx, int x, int y,
                         BiPredicate<Integer, ItemStack> lockPredicate) {
            super(inv, idx, x, y);
            this.lockPredicate = lockPredicate;
        }

        @Override
        public boolean mayPickup(Player pPlayer) {
            // Blocks picking up the stack currently in this slot when it is the belt in use.
            if (lockPredicate.test(this.index, this.getItem())) return false;
            return super.mayPickup(pPlayer);
        }

        @Override
        public boolean mayPlace(ItemStack pStack) {
            // Blocks putting the belt in use into this slot, checking the incoming stack.
            if (lockPredicate.test(this.index, pStack)) return false;
            return super.mayPlace(pStack);
        }
    }

    /**
     * Builds one compound from the non-empty slots and writes it under BELT_ITEM_DATA_KEY into the
     * custom data of each belt found in this player's own inventory, replacing what was there.
     * Each belt gets its own copy of the compound. A failure on one belt is swallowed and the loop
     * goes on to the next.
     */
    public static void syncSnapshotToAllPlayersBeltItems(Player p, ItemStack[] snap) {
        if (p == null || snap == null) return;
        if (p.level().isClientSide()) return;
        try {
            RegistryAccess reg = p.level().registryAccess();
            CompoundTag outer = new CompoundTag();
            ListTag list = new ListTag();
            for (int i = 0; i < CORE_SLOT_COUNT; i++) {
                ItemStack stack = snap[i];
                if (stack == null || stack.isEmpty()) continue;
                CompoundTag entry = new CompoundTag();
                entry.putInt("Slot", i);
                entry.put("Item", stack.save(reg));
                list.add(entry);
            }
            outer.put(CORE_INVENTORY_TAG, list);
            Inventory inv = p.getInventory();
            int total = inv.getContainerSize();
            for (int i = 0; i < total; i++) {
                ItemStack s = inv.getItem(i);
                if (s == null || s.isEmpty()) continue;
                if (!(s.getItem() instanceof CoreBeltItem)) continue;
                try {
                    CustomData.update(DataComponents.CUSTOM_DATA, s, tag -> {
                        tag.put(BELT_ITEM_DATA_KEY, outer.copy());
                    });
                } catch (Throwable ignore) { /* ignore */ }
            }
        } catch (Throwable ignore) { /* ignore */ }
    }

    /**
     * Scans the player's inventory in index order and stops at the first belt that yields at least
     * one non-empty core. Only the first six list entries are read. Non-empty stacks go straight
     * into outC, and empty or unparsable entries leave slots untouched.
     */
    private static boolean loadSnapshotFromAnyPlayersBeltItem(Player p, SimpleContainer outC) {
        if (p == null || outC == null) return false;
        if (p.level().isClientSide()) return false;
        try {
            Inventory inv = p.getInventory();
            int total = inv.getContainerSize();
            RegistryAccess reg = p.level().registryAccess();
            for (int i = 0; i < total; i++) {
                ItemStack s = inv.getItem(i);
                if (s == null || s.isEmpty()) continue;
                if (!(s.getItem() instanceof CoreBeltItem)) continue;
                try {
                    CustomData cd = s.get(DataComponents.CUSTOM_DATA);
                    if (cd == null) continue;
                    CompoundTag root = cd.copyTag();
                    if (!root.contains(BELT_ITEM_DATA_KEY, Tag.TAG_COMPOUND)) continue;
                    CompoundTag data = root.getCompound(BELT_ITEM_DATA_KEY);
                    if (!data.contains(CORE_INVENTORY_TAG, Tag.TAG_LIST)) continue;
                    ListTag list = data.getList(CORE_INVENTORY_TAG, Tag.TAG_COMPOUND);
                    boolean any = false;
                    for (int j = 0; j < Math.min(list.size(), CORE_SLOT_COUNT); j++) {
                        CompoundTag entry = list.getCompound(j);
                        if (!entry.contains("Slot") || entry.getInt("Slot") >= CORE_SLOT_COUNT || !entry.contains("Item", Tag.TAG_COMPOUND)) continue;
                        int idx = entry.getInt("Slot");
                        ItemStack stack = ItemStack.parseOptional(reg, entry.getCompound("Item"));
                        if (!stack.isEmpty()) { outC.setItem(idx, stack); any = true; }
                    }
                    if (any) return true;
                } catch (Throwable ignore) { /* ignore */ }
            }
            return false;
        } catch (Throwable ignore) { return false; }
    }

    /**
     * Sources are tried in this order: the memory cache if any slot is non-empty, the world file,
     * belt data (only when no persistent record exists), the attachment, and then the persistent
     * data. The chosen cores are copied into the cache and written to the other stores. If an
     * exception is thrown, the container comes back holding whatever was set before it.
     */
    public static SimpleContainer loadFromAttachment(Player p) {
        SimpleContainer c = new SimpleContainer(CORE_SLOT_COUNT);
        if (p == null) return c;
        try {
            UUID pu = p.getUUID();

            ItemStack[] cached = CORE_MEM_CACHE.get(pu);
            // The cached stacks are copied into the container, so editing the menu cannot change
            // the cache array. A cache entry with six empty slots is ignored and the next source
            // is tried.
            if (cached != null && cached.length == CORE_SLOT_COUNT) {
                boolean allEmpty = true;
                for (int i = 0; i < CORE_SLOT_COUNT; i++) {
                    ItemStack s = cached[i] == null ? ItemStack.EMPTY : cached[i].copy();
                    c.setItem(i, s);
                    if (!s.isEmpty()) allEmpty = false;
                }
                if (!allEmpty) return c;
            }

            // prefer world/data/wcryptidcovemod file if present
            ItemStack[] fromSD = loadFromWorldFileOrNull(p);
            // For example, if the file holds a slime core in slot 2, the container gets it, the
            // cache gets a copy, and the belts, file, attachment and persistent data are all
            // rewritten from that copy.
            if (fromSD != null && fromSD.length == CORE_SLOT_COUNT) {
                boolean sdAny = false;
                for (int i = 0; i < CORE_SLOT_COUNT; i++) {
                    ItemStack s = fromSD[i] == null ? ItemStack.EMPTY : fromSD[i];
                    c.setItem(i, s.copy());
                    if (!s.isEmpty()) sdAny = true;
                }
                if (sdAny) {
                    ItemStack[] back = new ItemStack[CORE_SLOT_COUNT];
                    for (int i = 0; i < CORE_SLOT_COUNT; i++) back[i] = c.getItem(i).copy();
                    CORE_MEM_CACHE.put(pu, back);
                    syncSnapshotToAllPlayersBeltItems(p, back);
                    try { writeAllPersistentStores(p, back); } catch (Throwable ignore){}
                    return c;
                }
            }

            // Belt data is only a mirror that travels with the item, so it restores cores only for a
            // player with no saved record yet; a record, even an empty one, wins over another
            // player's belt or an older copy.
            boolean beltItemOk = !p.getPersistentData().contains(PERSISTENT_KEY, Tag.TAG_COMPOUND) && loadSnapshotFromAnyPlayersBeltItem(p, c);
            if (beltItemOk) {
                ItemStack[] back = new ItemStack[CORE_SLOT_COUNT];
                for (int i = 0; i < CORE_SLOT_COUNT; i++) back[i] = c.getItem(i).copy();
                CORE_MEM_CACHE.put(pu, back);
                syncSnapshotToAllPlayersBeltItems(p, back);
                try { syncToWorldFileNow(p, back); } catch (Throwable ignore){}
                try { writeAllPersistentStores(p, back); } catch (Throwable ignore){}
                return c;
            }

            try {
                // Empty parsed stacks are still set, so they overwrite any slot filled by the
                // failed belt attempt. The data is trusted only if some slot ends up non-empty.
                CompoundTag att = p.getData(WCryptidcoveMod.CORE_BELT_INVENTORY_ATTACHMENT);
                if (att != null && att.contains(CORE_INVENTORY_TAG, Tag.TAG_LIST)) {
                    ListTag list = att.getList(CORE_INVENTORY_TAG, Tag.TAG_COMPOUND);
                    for (int i = 0; i < Math.min(list.size(), CORE_SLOT_COUNT); i++) {
                        CompoundTag entry = list.getCompound(i);
                        if (!entry.contains("Slot") || entry.getInt("Slot") >= CORE_SLOT_COUNT || !entry.contains("Item", Tag.TAG_COMPOUND)) continue;
                        int idx = entry.getInt("Slot");
                        ItemStack stack = ItemStack.parseOptional(p.level().registryAccess(), entry.getCompound("Item"));
                        c.setItem(idx, stack);
                    }
                    boolean attHasItem = false;
                    for (int i = 0; i < CORE_SLOT_COUNT; i++) if (!c.getItem(i).isEmpty()) { attHasItem = true; break; }
                    // The attachment itself was the source, so only the cache, the file and the
                    // belts are refreshed here.
                    if (attHasItem) {
                        ItemStack[] back = new ItemStack[CORE_SLOT_COUNT];
                        for (int i = 0; i < CORE_SLOT_COUNT; i++) back[i] = c.getItem(i).copy();
                        CORE_MEM_CACHE.put(pu, back);
                        try { syncToWorldFileNow(p, back); } catch (Throwable ignore){}
                        syncSnapshotToAllPlayersBeltItems(p, back);
                        return c;
                    }
                }
            } catch (Throwable ignore) { /* ignore */ }

            // The persistent data is the last source and is used without an emptiness check, so
            // its contents, even if empty, flow into the final write-back.
            CompoundTag pd = p.getPersistentData();
            if (pd.contains(PERSISTENT_KEY, Tag.TAG_COMPOUND)) {
                CompoundTag tag = pd.getCompound(PERSISTENT_KEY);
                if (tag.contains(CORE_INVENTORY_TAG, Tag.TAG_LIST)) {
                    ListTag list = tag.getList(CORE_INVENTORY_TAG, Tag.TAG_COMPOUND);
                    for (int i = 0; i < Math.min(list.size(), CORE_SLOT_COUNT); i++) {
                        CompoundTag entry = list.getCompound(i);
                        if (!entry.contains("Slot") || entry.getInt("Slot") >= CORE_SLOT_COUNT || !entry.contains("Item", Tag.TAG_COMPOUND)) continue;
                        int idx = entry.getInt("Slot");
                        ItemStack stack = ItemStack.parseOptional(p.level().registryAccess(), entry.getCompound("Item"));
                        c.setItem(idx, stack);
                    }
                }
            }

            // Whatever the container now holds, even six empty slots, becomes the cache entry and
            // is written everywhere. This also creates the persistent record that blocks belt
            // restores on later loads.
            ItemStack[] back = new ItemStack[CORE_SLOT_COUNT];
            for (int i = 0; i < CORE_SLOT_COUNT; i++) back[i] = c.getItem(i).copy();
            CORE_MEM_CACHE.put(pu, back);
            try { syncToWorldFileNow(p, back); } catch (Throwable ignore){}
            syncSnapshotToAllPlayersBeltItems(p, back);
            try { writeAllPersistentStores(p, back); } catch (Throwable ignore){}
        } catch (Throwable ignore) { /* ignore */ }
        return c;
    }

    /**
     * Writes the world file, then the belt items, then the same compound to the attachment and the
     * persistent data. Each of those two gets its own copy, so editing one tag never changes the
     * other.
     */
    private static void writeAllPersistentStores(Player p, ItemStack[] snap) {
        try { syncToWorldFileNow(p, snap); } catch (Throwable ignore) { /* ignore */ }

        // keep belt-carried copies and attachment/persistent data in sync
        syncSnapshotToAllPlayersBeltItems(p, snap);

        CompoundTag outer = new CompoundTag();
        ListTag list = new ListTag();
        for (int i = 0; i < CORE_SLOT_COUNT; i++) {
            ItemStack stack = snap[i];
            if (stack == null || stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", i);
            // Only non-empty stacks are encoded. Readers fill the missing slots with EMPTY.
            entry.put("Item", stack.save(p.level().registryAccess()));
            list.add(entry);
        }
        outer.put(CORE_INVENTORY_TAG, list);
        try { p.setData(WCryptidcoveMod.CORE_BELT_INVENTORY_ATTACHMENT, outer.copy()); } catch (Throwable ignore) { /* ignore */ }
        try { p.getPersistentData().put(PERSISTENT_KEY, outer.copy()); } catch (Throwable ignore) { /* ignore */ }
    }

    /**
     * Does nothing unless the cache holds an entry for the player, so it stays idle after
     * forceSaveAndClearCache until the next load. It refreshes only the file and the belts.
     */
    public static void tickSyncBeltItems(Player p) {
        if (p == null) return;
        if (p.level().isClientSide()) return;
        try {
            UUID pu = p.getUUID();
            ItemStack[] cached = CORE_MEM_CACHE.get(pu);
            if (cached == null || cached.length != CORE_SLOT_COUNT) return;
            try { syncToWorldFileNow(p, cached); } catch (Throwable ignore) { /* ignore */ }
            syncSnapshotToAllPlayersBeltItems(p, cached);
        } catch (Throwable ignore) { /* ignore */ }
    }

    /**
     * Takes a fresh copy of each slot, so the cache never shares stacks with the live container,
     * and replaces the cache entry even when all six slots are empty.
     */
    public static void saveToAttachment(Player p, Container container) {
        if (p == null) return;
        if (p.level().isClientSide()) return;
        try {
            UUID pu = p.getUUID();

            ItemStack[] snap = new ItemStack[CORE_SLOT_COUNT];
            for (int i = 0; i < CORE_SLOT_COUNT; i++) {
                ItemStack s = container.getItem(i);
                snap[i] = (s == null || s.isEmpty()) ? ItemStack.EMPTY : s.copy();
            }

            CORE_MEM_CACHE.put(pu, snap);

            writeAllPersistentStores(p, snap);
        } catch (Throwable ignore) { /* ignore */ }
    }

    /**
     * Saves the cached cores through saveToAttachment and then drops the entry. The next load
     * therefore starts from the file or the player data instead of memory.
     */
    public static void forceSaveAndClearCache(Player p) {
        if (p == null) return;
        if (p.level().isClientSide()) return;
        try {
            UUID pu = p.getUUID();

            SimpleContainer fromCache = new SimpleContainer(CORE_SLOT_COUNT);
            ItemStack[] cached = CORE_MEM_CACHE.get(pu);
            // With no cached entry (never loaded, or already saved and cleared) the stores still
            // hold the last save, so nothing is written over them.
            if (cached == null || cached.length != CORE_SLOT_COUNT) return;
            for (int i = 0; i < CORE_SLOT_COUNT; i++) {
                ItemStack s = cached[i];
                fromCache.setItem(i, s == null ? ItemStack.EMPTY : s.copy());
            }

            saveToAttachment(p, fromCache);
            CORE_MEM_CACHE.remove(pu);
        } catch (Throwable ignore) { /* ignore */ }
    }

    /**
     * Loading from the source player runs the full load for that player, including its write-back,
     * before the result is saved to every store of the target player.
     */
    public static void forceCopy(Player from, Player to) {
        if (from == null || to == null) return;
        if (to.level().isClientSide()) return;
        try {
            SimpleContainer migrated = loadFromAttachment(from);
            saveToAttachment(to, migrated);
        } catch (Throwable ignore) { /* ignore */}
    }

    @Override
    public void slotsChanged(Container pContainer) {
        super.slotsChanged(pContainer);
        // Only changes to the core container are saved. Changes to the player inventory slots
        // never reach the stores from here.
        if (pContainer == this.coreContainer && this.owner != null && !this.owner.level().isClientSide()) {
            saveToAttachment(this.owner, this.coreContainer);
        }
    }

    /**
     * Handles shift-clicks. A core slot empties toward slots 6–41, starting from the hotbar end.
     * Other stacks try the core slots first if they are cores, then move backpack to hotbar or
     * hotbar to backpack. Returning EMPTY tells the caller nothing more can move. The belt in use
     * is refused when it matches the opening copy or sits at the belt slot index.
     */
    public ItemStack quickMoveStack(Player pPlayer, int pIndex) {
        ItemStack copy = ItemStack.EMPTY;
        Slot slot = this.slots.get(pIndex);

        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            copy = slotStack.copy();

            if (slotStack.getItem() instanceof CoreBeltItem) {
                if (this.beltStackCached != null && !this.beltStackCached.isEmpty() && ItemStack.isSameItemSameComponents(slotStack, this.beltStackCached)) return ItemStack.EMPTY;
                if (pIndex == this.beltInventorySlotIndex) return ItemStack.EMPTY;
            }

            if (pIndex < CORE_SLOT_COUNT) {
                // The end index 42 is exclusive, so slots 6–41 cover the backpack and hotbar.
                if (!this.moveItemStackTo(slotStack, CORE_SLOT_COUNT, 42, true)) return ItemStack.EMPTY;
            } else {
                boolean moved = false;
                // moveItemStackTo reports true if any part moved, so a partial move into a core
                // slot skips the backpack and hotbar step.
                if (isCoreItem(slotStack) && this.moveItemStackTo(slotStack, 0, CORE_SLOT_COUNT, false)) moved = true;

                if (!moved && !slotStack.isEmpty()) {
                    int BACKPACK_START = CORE_SLOT_COUNT;
                    int BACKPACK_END = BACKPACK_START + 27;
                    int HOTBAR_START = BACKPACK_END;
                    int HOTBAR_END = HOTBAR_START + 9;

                    if (pIndex >= BACKPACK_START && pIndex < BACKPACK_END) {
                        moved = this.moveItemStackTo(slotStack, HOTBAR_START, HOTBAR_END, false);
                    } else if (pIndex >= HOTBAR_START && pIndex < HOTBAR_END) {
                        moved = this.moveItemStackTo(slotStack, BACKPACK_START, BACKPACK_END, false);
                    }

                    if (!moved) return ItemStack.EMPTY;
                }
            }

            // A fully moved stack leaves the slot empty. A partly moved one only marks the slot
            // changed, so the remainder stays where it was.
            if (slotStack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
        }

        return copy;
    }

    /** Allow GUI regardless of belt location. */
    @Override
    public boolean stillValid(Player pPlayer) {
        // Always true, so the menu stays open even after the belt is dropped or moved.
        return true;
    }

    @Override
    public void removed(Player pPlayer) {
        // Saves on the server before the base cleanup runs, and stopOpen afterwards pairs with the
        // startOpen call made in the constructor.
        if (!pPlayer.level().isClientSide()) saveToAttachment(pPlayer, this.coreContainer);
        super.removed(pPlayer);
        this.coreContainer.stopOpen(pPlayer);
    }

    /**
     * Returns the live container, not a copy. Edits made through it reach the stores only when a
     * save runs.
     */
    public Container getCoreContainer() { return coreContainer; }
    public Player getOwner() { return owner; }
    public InteractionHand getBeltHand() { return beltHand; }
}
