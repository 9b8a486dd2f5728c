// Stand-in for the host class net.minecraft.world.entity.SpawnGroupData: data shared by a group spawned together.
package net.minecraft.world.entity;

public interface SpawnGroupData {}
