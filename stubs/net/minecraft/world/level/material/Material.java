package net.minecraft.world.level.material;

/** Stand-in for the host's block materials; the stand-in has no physics, so a material only names one. */
public final class Material {
    public static final Material f_76278_ = new Material();

    private Material() {
    }
}
