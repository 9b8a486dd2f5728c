// Stand-in for the host class net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: mod-bus setup event on the client.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Runs the work at once: the stand-in has a single thread. */
    public void enqueueWork(Runnable work) { work.run(); }
}
