// Stand-in for the host class net.minecraft.world.entity.MobCategory: the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Lacks vanilla's AXOLOTLS and UNDERGROUND_WATER_CREATURE categories.
     */
    MONSTER("monster", false), CREATURE("creature", true), AMBIENT("ambient", true),
    WATER_CREATURE("water_creature", true), WATER_AMBIENT("water_ambient", true), MISC("misc", true);

    private final String name;
    private final boolean friendly;

    MobCategory(String name, boolean friendly) { this.name = name; this.friendly = friendly; }

    public String getName() { return name; }
}
