// Stand-in for the host class software.bernie.geckolib.cache.object.BakedGeoModel: a loaded geo model handle (no bones are loaded).
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
