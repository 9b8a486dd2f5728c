// Stand-in for the host class net.minecraft.world.entity.npc.Npc: marker of non-player characters.
package net.minecraft.world.entity.npc;

public interface Npc {
}
