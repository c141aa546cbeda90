package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for Forge's client set-up event. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
