// Stand-in for the host class software.bernie.geckolib.animation.RawAnimation: an ordered list of named animation stages.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Loop types are plain strings here, while the real class uses Animation.LoopType values.
 */
public final class RawAnimation {
    /** loopType: PLAY_ONCE, LOOP or HOLD_ON_LAST_FRAME. */
    public record Stage(String animationName, String loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return then(animationName, "PLAY_ONCE"); }

    public RawAnimation thenLoop(String animationName) { return then(animationName, "LOOP"); }

    public RawAnimation thenPlayAndHold(String animationName) { return then(animationName, "HOLD_ON_LAST_FRAME"); }

    private RawAnimation then(String animationName, String loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() { return stages; }

    @Override
    public String toString() { return "RawAnimation" + stages; }
}
