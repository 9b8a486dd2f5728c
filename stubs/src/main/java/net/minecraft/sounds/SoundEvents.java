// Stand-in for the host class net.minecraft.sounds.SoundEvents: the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = of("amethyst_cluster_place");
    public static final SoundEvent ANVIL_LAND = of("anvil_land");
    public static final SoundEvent BEACON_ACTIVATE = of("beacon_activate");
    public static final SoundEvent FIRE_EXTINGUISH = of("fire_extinguish");
    public static final SoundEvent GENERIC_EAT = of("generic_eat");
    public static final SoundEvent IRON_GOLEM_ATTACK = of("iron_golem_attack");
    public static final SoundEvent IRON_GOLEM_REPAIR = of("iron_golem_repair");
    public static final SoundEvent PLAYER_BURP = of("player_burp");
    public static final SoundEvent PLAYER_LEVELUP = of("player_levelup");
    public static final SoundEvent PORTAL_TRAVEL = of("portal_travel");
    public static final SoundEvent RAVAGER_ATTACK = of("ravager_attack");
    public static final SoundEvent ROOTED_DIRT_HIT = of("rooted_dirt_hit");
    public static final SoundEvent SHIELD_BREAK = of("shield_break");
    public static final SoundEvent SLIME_ATTACK = of("slime_attack");
    public static final SoundEvent SLIME_HURT = of("slime_hurt");
    public static final SoundEvent SLIME_SQUISH = of("slime_squish");
    public static final SoundEvent SNOWBALL_THROW = of("snowball_throw");
    public static final SoundEvent SPIDER_AMBIENT = of("spider_ambient");
    public static final SoundEvent SPIDER_DEATH = of("spider_death");
    public static final SoundEvent SPIDER_HURT = of("spider_hurt");
    public static final SoundEvent SPIDER_STEP = of("spider_step");
    public static final SoundEvent STONE_BREAK = of("stone_break");
    public static final SoundEvent VINE_STEP = of("vine_step");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(of("generic_explode"));

    private SoundEvents() {}

    /**
     * Ids are the field names in lowercase, such as minecraft:player_levelup, not the real dotted
     * sound ids.
     */
    private static SoundEvent of(String id) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id));
    }
}
