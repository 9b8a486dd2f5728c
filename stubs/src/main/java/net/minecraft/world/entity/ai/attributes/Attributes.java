// Stand-in for the host class net.minecraft.world.entity.ai.attributes.Attributes: the vanilla attributes the mod uses.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = of("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of("armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = of("attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = of("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = of("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> LUCK = of("luck", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> STEP_HEIGHT = of("step_height", 0.6, 0.0, 10.0);
    public static final Holder<Attribute> GRAVITY = of("gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> SCALE = of("scale", 1.0, 0.0625, 16.0);

    private Attributes() {}

    private static Holder<Attribute> of(String name, double def, double min, double max) {
        // Direct holders, unlike vanilla's registered references, so they carry no registry id.
        return Holder.direct(new RangedAttribute("attribute.name.generic." + name, def, min, max));
    }
}
