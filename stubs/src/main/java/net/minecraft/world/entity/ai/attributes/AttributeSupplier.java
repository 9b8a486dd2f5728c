// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeSupplier: the attribute set (with base values) of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    AttributeSupplier(Map<Holder<Attribute>, Double> bases) { this.bases = Map.copyOf(bases); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return bases.containsKey(attribute); }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = bases.get(attribute);
        // The game's class throws the same exception type, but its message names the attribute's
        // registry name, not its description id.
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return v;
    }

    Map<Holder<Attribute>, Double> bases() { return bases; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) {
            bases.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(bases); }
    }
}
