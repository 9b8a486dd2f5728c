// Stand-in for the host class software.bernie.geckolib.model.GeoModel: an animatable's geo, texture and animation paths and render type.
package software.bernie.geckolib.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
    private boolean loaded;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) { return RenderType.entityCutoutNoCull(texture); }

    /** The host's load at the first render: the geo and animation files named here must be on the classpath (only their presence is checked). */
    public void loadFiles(T animatable) {
        if (loaded) return;
        for (ResourceLocation file : List.of(getModelResource(animatable), getAnimationResource(animatable))) {
            String path = "assets/" + file.getNamespace() + "/" + file.getPath();
            if (GeoModel.class.getClassLoader().getResource(path) == null) throw new IllegalStateException("Unable to find " + path);
        }
        loaded = true;
    }
}
