// Stand-in for the host class net.minecraft.world.entity.item.ItemEntity: a dropped stack that falls, ages out and is picked up by players.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public int getAge() { return age; }

    // Damage wears down its 5 health points; at 0 the item is gone.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || isRemoved() || level().isClientSide) return false;
        health -= (int) amount;
        if (health <= 0) discard();
        return true;
    }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        if (item.isEmpty()) { discard(); return; }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        double f = onGround() ? 0.6 * 0.98 : 0.98;
        setDeltaMovement(m.x * f, m.y * 0.98, m.z * f);
        if (level().isClientSide) return;
        // Players are found from the item's side here; in Minecraft the player's own tick finds
        // the item and calls playerTouch.
        if (pickupDelay == 0) for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) if (p.isAlive() && !p.isSpectator()) playerTouch(p);
        // A fixed 6000 ticks; NeoForge uses the stack's own entity lifespan, and Minecraft also
        // merges nearby stacks, which this stub never does.
        if (++age >= 6000) discard();
    }

    // Touched by a nearby player (checked from the item's tick). Pickup: Pre may cancel; what the inventory takes leaves this stack, then Post gets the stack as it was.
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || item.isEmpty() || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).isCanceled()) return;
        ItemStack before = item.copy();
        if (!player.getInventory().add(item)) return;
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, before));
        if (item.isEmpty()) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Health is not saved, so a damaged item reloads with 5; Minecraft stores it too.
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        item = tag.contains("Item") ? ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
        if (item.isEmpty()) discard();
    }
}
