// Stand-in for the host class net.minecraft.world.entity.ai.goal.GoalSelector: runs goals each tick by priority and control flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locked = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }

    // Stops goals that may not go on, starts usable goals whose flags are free or held by a lower priority, then ticks the running ones.
    public void tick() {
        for (Entry e : List.copyOf(goals)) {
            // Vanilla also stops goals whose flags have been disabled, and this stub has no way to
            // disable flags.
            if (e.running && !e.goal.canContinueToUse()) stopEntry(e);
        }
        locked.values().removeIf(e -> !e.running);
        for (Entry e : List.copyOf(goals)) {
            if (e.running || !canReplaceAll(e) || !e.goal.canUse()) continue;
            for (Goal.Flag f : e.goal.getFlags()) {
                Entry old = locked.get(f);
                if (old != null && old != e) stopEntry(old);
                locked.put(f, e);
            }
            e.running = true;
            e.goal.start();
        }
        tickRunningGoals(true);
    }

    // Ticks the running goals: all of them, or only those that ask to be ticked every tick.
    public void tickRunningGoals(boolean all) {
        for (Entry e : List.copyOf(goals)) if (e.running && (all || e.goal.requiresUpdateEveryTick())) e.goal.tick();
    }

    private boolean canReplaceAll(Entry e) {
        for (Goal.Flag f : e.goal.getFlags()) {
            Entry holder = locked.get(f);
            if (holder != null && holder.running && (holder.priority <= e.priority || !holder.goal.isInterruptable())) return false;
        }
        return true;
    }

    private void stopEntry(Entry e) {
        if (!e.running) return;
        e.running = false;
        e.goal.stop();
        locked.values().removeIf(x -> x == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }
}
