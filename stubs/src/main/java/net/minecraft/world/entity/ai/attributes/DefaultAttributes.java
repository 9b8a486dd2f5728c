// Stand-in for the host class net.minecraft.world.entity.ai.attributes.DefaultAttributes: attribute sets by entity type (vanilla plus those from EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    // Filled by the host start from EntityAttributeCreationEvent.
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static AttributeSupplier mobDefault, playerDefault;

    private DefaultAttributes() {}

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        // Vanilla has no fallbacks: an unregistered type gives null, while here players and other
        // types get built-in defaults.
        if (type == EntityType.PLAYER) {
            if (playerDefault == null) playerDefault = Player.createAttributes().build();
            return playerDefault;
        }
        if (mobDefault == null) mobDefault = Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE).add(Attributes.ATTACK_SPEED).build();
        return mobDefault;
    }
}
