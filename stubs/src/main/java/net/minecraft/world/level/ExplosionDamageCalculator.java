// Stand-in for the host class net.minecraft.world.level.ExplosionDamageCalculator: custom explosion rules (none used here).
package net.minecraft.world.level;

/**
 * Empty here; the real class supplies block resistance and damage.
 */
public class ExplosionDamageCalculator {
}
