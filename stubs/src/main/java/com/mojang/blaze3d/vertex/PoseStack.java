// Stand-in for the host class com.mojang.blaze3d.vertex.PoseStack: a stack of joml matrices, no drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * Only pose matrices; the real PoseStack also keeps a normal matrix per entry.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }

    public void popPose() { stack.pop(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void mulPose(Quaternionf q) { stack.peek().rotate(q); }
}
