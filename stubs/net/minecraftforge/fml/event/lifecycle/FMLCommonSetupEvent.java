package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for Forge's common set-up event. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
