package net.minecraft.nbt;

/** Stand-in for the host's byte, int and long tags, told apart by their type id. */
final class NumericTag implements Tag {
    final byte id;
    final long value;

    NumericTag(int id, long value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.id == id && tag.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value) * 31 + id;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
