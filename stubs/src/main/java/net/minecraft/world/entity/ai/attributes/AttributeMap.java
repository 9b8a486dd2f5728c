// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeMap: the live attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        if (inst == null && supplier.hasAttribute(attribute)) {
            inst = new AttributeInstance(attribute);
            inst.setBaseValue(supplier.getBaseValue(attribute));
            instances.put(attribute, inst);
        }
        return inst;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return instances.containsKey(attribute) || supplier.hasAttribute(attribute); }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return inst.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return inst.getBaseValue();
    }

    // Base values by attribute name (the entity's "attributes" save data).
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Vanilla saves a list of entries by registry id, each with its base value and modifiers,
        // so this compound of base values does not match its save data.
        for (Holder<Attribute> a : supplier.bases().keySet()) tag.putDouble(a.value().getDescriptionId(), getBaseValue(a));
        return tag;
    }

    public void load(CompoundTag tag) {
        for (Holder<Attribute> a : supplier.bases().keySet()) {
            String key = a.value().getDescriptionId();
            if (tag.contains(key)) getInstance(a).setBaseValue(tag.getDouble(key));
        }
    }
}
