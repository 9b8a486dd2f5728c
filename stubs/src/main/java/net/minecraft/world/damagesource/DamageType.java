// Stand-in for the host class net.minecraft.world.damagesource.DamageType: a kind of damage (message id and the tags it belongs to).
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/**
 * Unlike the host record, this one holds tags and no scaling, exhaustion or effects.
 */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {}
