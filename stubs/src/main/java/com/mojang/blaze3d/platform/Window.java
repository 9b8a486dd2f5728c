// Stand-in for the host class com.mojang.blaze3d.platform.Window: a real GLFW window when a DISPLAY exists (for key reads), else none.
package com.mojang.blaze3d.platform;

import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

public class Window {
    private static final int WIDTH = 854, HEIGHT = 480, GUI_SCALE = 2;
    private final long window;

    public Window() {
        long handle = 0L;
        String display = System.getenv("DISPLAY");
        if (display != null && !display.isEmpty()) {
            try {
                if (GLFW.glfwInit()) {
                    GLFW.glfwDefaultWindowHints();
                    GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
                    handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Cryptid Cove", 0L, 0L);
                    if (handle != 0L) GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> {
                        if (action != GLFW.GLFW_REPEAT) KeyMapping.set(key, action == GLFW.GLFW_PRESS);
                    });
                }
            } catch (Throwable t) {
                handle = 0L;
            }
        }
        this.window = handle;
    }

    /** The GLFW handle, 0 when no window could be opened. */
    public long getWindow() { return window; }

    /**
     * Always 427 (854 / 2) here; the real Window derives it from the framebuffer and GUI scale.
     */
    public int getGuiScaledWidth() { return WIDTH / GUI_SCALE; }

    /**
     * Always 240 (480 / 2) here.
     */
    public int getGuiScaledHeight() { return HEIGHT / GUI_SCALE; }

    /** Delivers pending key events to the key mappings. */
    public void pollEvents() { if (window != 0L) GLFW.glfwPollEvents(); }
}
