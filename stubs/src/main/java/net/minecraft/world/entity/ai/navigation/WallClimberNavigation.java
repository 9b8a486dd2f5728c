// Stand-in for the host class net.minecraft.world.entity.ai.navigation.WallClimberNavigation: straight navigation for wall climbers (climbing is the mob's own).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft, it adds no climbing path logic of its own.
 */
public class WallClimberNavigation extends PathNavigation {
    public WallClimberNavigation(Mob mob, Level level) { super(mob, level); }
}
