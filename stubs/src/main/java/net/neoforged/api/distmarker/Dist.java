// Stand-in for the host class net.neoforged.api.distmarker.Dist: which side (client or dedicated server) runs.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
