// Stand-in for the host class net.minecraft.client.Camera: third-person flag and the private distance the mod sets reflectively.
package net.minecraft.client;

public class Camera {
    private float distance = 4.0F;
    private boolean detached;

    public boolean isDetached() { return detached; }

    /** Stand-in switch between first person (false) and a detached third-person camera (true). */
    public void setDetached(boolean detached) { this.detached = detached; }
}
