// Stand-in for the host class net.minecraft.client.KeyMapping: a named key that counts presses; pressed by GLFW events or setDown.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    /** Mappings that receive input, by name: the vanilla options' ones and those RegisterKeyMappingsEvent registered. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final String category;
    private final int key;
    private boolean down;
    private int clickCount;

    /**
     * Unlike the real one, this constructor does not join ALL.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** Presses (counting one click when it was up) or releases every registered mapping bound to the key. */
    public static void set(int key, boolean down) {
        for (KeyMapping m : ALL.values()) if (m.key == key) m.setDown(down);
    }

    public String getName() { return name; }

    public boolean isDown() { return down; }

    /** Stand-in press/release; a press of a released key counts one click. */
    public void setDown(boolean down) {
        // The real setDown only sets down; click counts clicks.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
