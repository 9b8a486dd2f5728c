// Stand-in for the host class software.bernie.geckolib.animatable.GeoItem: an animated item.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
