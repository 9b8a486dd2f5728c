// Stand-in for the host class net.neoforged.fml.loading.FMLEnvironment: the side this run is, set by HostStart.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
