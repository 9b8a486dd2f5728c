// Stand-in for the host class net.minecraft.client.Options: the movement key mappings and the hide-GUI flag.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUp = key("key.forward", InputConstants.KEY_W);
    public final KeyMapping keyLeft = key("key.left", InputConstants.KEY_A);
    public final KeyMapping keyDown = key("key.back", InputConstants.KEY_S);
    public final KeyMapping keyRight = key("key.right", InputConstants.KEY_D);
    public final KeyMapping keyJump = key("key.jump", InputConstants.KEY_SPACE);
    public boolean hideGui;

    private static KeyMapping key(String name, int code) {
        KeyMapping k = new KeyMapping(name, InputConstants.Type.KEYSYM, code, "key.categories.movement");
        // Needed because this stub's KeyMapping constructor does not add itself to ALL.
        KeyMapping.ALL.put(name, k);
        return k;
    }
}
