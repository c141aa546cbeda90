package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for AE2's tally of amounts by key. */
public class KeyCounter {
    /**
     * AE2's KeyCounter is also iterable and can remove entries; this one only adds, reads and
     * counts.
     */
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) {
        amounts.merge(key, amount, Long::sum);
    }

    public long get(AEKey key) {
        return amounts.getOrDefault(key, 0L);
    }

    public int size() {
        return amounts.size();
    }
}
