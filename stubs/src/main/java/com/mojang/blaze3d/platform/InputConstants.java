// Stand-in for the host class com.mojang.blaze3d.platform.InputConstants: key codes (the GLFW ones) and input types.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_W = GLFW.GLFW_KEY_W;
    public static final int KEY_A = GLFW.GLFW_KEY_A;
    public static final int KEY_S = GLFW.GLFW_KEY_S;
    public static final int KEY_D = GLFW.GLFW_KEY_D;
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    public static final int KEY_C = GLFW.GLFW_KEY_C;
    public static final int KEY_X = GLFW.GLFW_KEY_X;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_J = GLFW.GLFW_KEY_J;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    public static final int KEY_LEFT_CONTROL = GLFW.GLFW_KEY_LEFT_CONTROL;

    /**
     * Only KEYSYM here; the real Type also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
