package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** Stand-in for the host's entity: level, position, id, sneaking and removal. */
public abstract class Entity {
    public Level f_19853_;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean shiftKeyDown;
    private boolean removed;

    protected Entity(Level level) {
        this.f_19853_ = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    /**
     * Only stores the three coordinates, while the host's version of this call also moves the
     * entity's bounding box to the new position.
     */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20275_(double x, double y, double z) {
        return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) + (this.z - z) * (this.z - z);
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean down) {
        shiftKeyDown = down;
    }

    public void m_146870_() {
        removed = true;
        f_19853_.entities().remove(this);
    }

    public boolean m_213877_() {
        return removed;
    }
}
