// Stand-in for the host class net.minecraft.client.renderer.entity.ItemRenderer: item models and item drawing; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final BakedModel MODEL = new BakedModel() {};
    /** The stacks render was called with, in order (nothing is drawn). */
    public final List<ItemStack> drawn = new ArrayList<>();

    /**
     * Always the same empty model, ignoring every argument; Minecraft resolves the stack's own
     * model and its overrides.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) { return MODEL; }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, BakedModel model) { drawn.add(stack); }
}
