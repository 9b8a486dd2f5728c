// Stand-in for the host class software.bernie.geckolib.animation.AnimationController: a named controller whose handler picks the current animation.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentAnimation;
    private double animationSpeed = 1.0;

    /**
     * transitionTickTime is dropped, so a new animation replaces the old one at once, while the
     * real controller blends between them over that many ticks.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public String getName() { return name; }

    /** Runs the handler once; STOP clears the current animation. */
    public PlayState process() {
        PlayState result = handler.handle(new AnimationState<>(animatable, this));
        if (result == PlayState.STOP) currentAnimation = null;
        return result;
    }

    public void setAnimation(RawAnimation animation) { currentAnimation = animation; }

    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

    public void setAnimationSpeed(double speed) { animationSpeed = speed; }

    /** Drops the current animation so the next one set starts from its beginning. */
    public void forceAnimationReset() {
        currentAnimation = null;
    }
}
