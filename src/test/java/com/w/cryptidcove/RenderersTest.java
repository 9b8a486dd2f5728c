/*
 * Starts a client host and checks the client renderers: every mod entity and the amethyst staff
 * have one, GeckoLib models point at mod files of the right kind, the bead-on-glass block draws
 * only a placed bead, a buried giant spider uses one translucent render type, and spawn eggs tint
 * to -1. Entity types are found by filtering the entity registry to the mod's namespace, so adding
 * or removing one changes the expected count of 7. Renders pass a null buffer source, except the
 * spider test, which passes a lambda that records each render type asked for. The bead check
 * places a bead by using the binding bead item on stone and counts what the item renderer's drawn
 * list holds.
 */
package com.w.cryptidcove;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.w.cryptidcove.block.BeadOnGlassBlockEntity;
import com.w.cryptidcove.client.gecko.AmethystStaffRenderer;
import com.w.cryptidcove.client.gecko.BoulderProjectileRenderer;
import com.w.cryptidcove.entity.GiantSpiderEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.HostStart;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** J43: renderers and GeckoLib models for every entity, the staff and the bead block; J45: spawn egg colours. */
class RenderersTest {
    /**
     * One host serves every test in the class; the player and the overworld come from it.
     */
    private static final HostStart HOST = HostStart.startClient();
    private static final ServerPlayer PLAYER = HOST.joinPlayer("Dev");
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /** A GeckoLib model names a geo model, a texture and an animation file of the mod. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void assertNames(GeoModel model, GeoAnimatable animatable) {
        // The three names are in the same order as the patterns below, so index i pairs each
        // resource with its expected folder and suffix.
        List<ResourceLocation> names = List.of(model.getModelResource(animatable), model.getTextureResource(animatable), model.getAnimationResource(animatable));
        // matches needs the whole path to fit, so "geo/x.geo.json" passes while "geo/x.json" or
        // "models/x.geo.json" fails.
        List<String> patterns = List.of("geo/.+\\.geo\\.json", "textures/.+\\.png", "animations/.+\\.animation\\.json");
        for (int i = 0; i < 3; i++) {
            assertEquals(WCryptidcoveMod.MODID, names.get(i).getNamespace());
            assertTrue(names.get(i).getPath().matches(patterns.get(i)), names.get(i).toString());
        }
    }

    @Test
    void everyEntityStaffAndBeadGetsItsRenderer() {
        List<EntityType<?>> types = StreamSupport.stream(BuiltInRegistries.ENTITY_TYPE.spliterator(), false)
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals(WCryptidcoveMod.MODID)).toList();
        // Seven mod entity types are expected.
        assertEquals(7, types.size());
        for (EntityType<?> type : types) {
            Entity e = type.create(LEVEL);
            EntityRenderer<? super Entity> r = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(e);
            assertNotNull(r, type.toString());
            // Any renderer that is not a GeoEntityRenderer must be the boulder projectile
            // renderer, so only that one may skip GeckoLib.
            if (r instanceof GeoEntityRenderer<?> geo) assertNames(geo.getGeoModel(), (GeoAnimatable) e);
            else assertInstanceOf(BoulderProjectileRenderer.class, r);
            // Rendering loads the model's files (a missing one throws) and runs the entity's animation controllers; it draws nothing.
            Minecraft.getInstance().getEntityRenderDispatcher().render(e, 0, 0, 0, 0F, 0F, new PoseStack(), null, 0);
        }
        var staff = WCryptidcoveMod.AMETHYST_STAFF.get();
        // The staff's renderer comes from its client item extension, and assertInstanceOf hands it
        // back already cast.
        AmethystStaffRenderer staffRenderer = assertInstanceOf(AmethystStaffRenderer.class, IClientItemExtensions.BY_ITEM.get(staff).getCustomRenderer());
        assertNames(staffRenderer.getGeoModel(), staff);
        // Renders the staff once with a null buffer source, loading its model files like the
        // entity renders above.
        staffRenderer.renderByItem(new ItemStack(staff), ItemDisplayContext.NONE, new PoseStack(), null, 0, 0);

        // A bead placed on stone is drawn on the glass; an empty bead block draws nothing.
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<BeadOnGlassBlockEntity> bead = (BlockEntityRenderer<BeadOnGlassBlockEntity>) BlockEntityRenderers.PROVIDERS
                .get(WCryptidcoveMod.BEAD_ON_GLASS_ENTITY.get()).create(new BlockEntityRendererProvider.Context());
        // This list is read again after each bead render to count which stacks were drawn.
        List<ItemStack> drawn = Minecraft.getInstance().getItemRenderer().drawn;
        // The stone is the support, and the bead placed on it ends up at stone.above(); empty
        // holds a bead block set directly, with no bead in it.
        BlockPos stone = new BlockPos(0, 63, 0), empty = new BlockPos(3, 64, 0);
        LEVEL.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        LEVEL.setBlock(empty, WCryptidcoveMod.BEAD_ON_GLASS.get().defaultBlockState(), 3);
        // Rendering the bead block that holds no bead must leave the drawn list empty.
        bead.render((BeadOnGlassBlockEntity) LEVEL.getBlockEntity(empty), 0F, new PoseStack(), null, 0, 0);
        assertEquals(List.of(), drawn);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WCryptidcoveMod.BINDING_BEAD.get()));
        // Uses the bead on the top face of the stone, with the hit at the block's centre and
        // facing UP.
        PLAYER.getMainHandItem().useOn(new UseOnContext(PLAYER, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(stone), Direction.UP, stone, false)));
        bead.render((BeadOnGlassBlockEntity) LEVEL.getBlockEntity(stone.above()), 0F, new PoseStack(), null, 0, 0);
        // Exactly one stack is drawn, and it is the binding bead.
        assertEquals(1, drawn.size());
        assertSame(WCryptidcoveMod.BINDING_BEAD.get(), drawn.get(0).getItem());
    }

    /** A giant spider in state 0 (buried) is drawn translucent. */
    @Test
    void buriedGiantSpiderDrawsTranslucent() {
        GiantSpiderEntity spider = WCryptidcoveMod.GIANT_SPIDER.get().create(LEVEL);
        spider.setState(0);
        List<RenderType> used = new ArrayList<>();
        // The lambda stands in for the buffer source: it records each render type requested and
        // returns null.
        Minecraft.getInstance().getEntityRenderDispatcher().render(spider, 0, 0, 0, 0F, 0F, new PoseStack(), type -> {
            used.add(type);
            return null;
        }, 0);
        // The spider asks for one render type only, the translucent one with its own texture.
        assertEquals(List.of(RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath(WCryptidcoveMod.MODID, "textures/entity/giant_spider.png"))), used);
    }

    @Test
    void spawnEggColourIsMinusOne() {
        var eggs = List.of(WCryptidcoveMod.SMALLSLIME_SPAWN_EGG.get(), WCryptidcoveMod.BOULDER_GOLEM_SPAWN_EGG.get(),
                WCryptidcoveMod.TREE_ENT_SPAWN_EGG.get(), WCryptidcoveMod.GIANT_SPIDER_SPAWN_EGG.get());
        for (var egg : eggs) {
            // Both tint indexes, 0 and 1, must give -1 for every egg.
            for (int tint = 0; tint < 2; tint++) assertEquals(-1, RegisterColorHandlersEvent.Item.COLORS.get(egg).getColor(new ItemStack(egg), tint));
        }
    }
}
