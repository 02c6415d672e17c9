package ai.grazie.code.lsp.server.features;

import java.util.concurrent.ConcurrentHashMap;

public class LspTableFeature implements FeatureHandler {
    private static boolean ready = false;

    /**
     * Built during class initialization, so the constructor's calls to populate() and
     * BitTrieNode.init run the first time this class is used.
     */
    private static LspTableFeature sharedInstance = new LspTableFeature();

    private long timeMark;

    private ConcurrentHashMap entries;

    private FeatureHandler next;

    private int[] table;

    static void setReady(boolean value) {
        ready = value;
    }

    static FeatureHandler link(FeatureHandler previous, FeatureHandler added) {
        return sharedInstance.resolveParent(previous, added);
    }

    public LspTableFeature() {
        entries = new ConcurrentHashMap();
        // populate() runs before table is assigned, so it must not read table.
        populate();
        table = new int[64];
        int[] t = table;
        t[0] = -4;
        t[1] = -62;
        t[2] = -13;
        t[3] = -26;
        t[4] = 4;
        t[5] = -19;
        t[6] = -56;
        t[7] = -48;
        t[8] = -46;
        t[9] = -4;
        t[10] = -18;
        t[11] = -1;
        t[12] = 1;
        t[13] = 4;
        t[14] = -45;
        t[15] = 13;
        t[16] = -21;
        t[17] = -3;
        t[18] = -27;
        t[19] = -19;
        t[20] = 3;
        t[21] = -11;
        t[22] = -21;
        t[23] = -34;
        t[24] = 19;
        t[25] = -10;
        t[26] = -32;
        t[27] = -34;
        t[28] = 18;
        t[29] = 26;
        t[30] = -1;
        t[31] = 1;
        t[32] = 11;
        t[33] = -27;
        t[34] = -14;
        t[35] = 10;
        t[36] = -6;
        t[37] = 21;
        t[38] = 19;
        t[39] = -8;
        t[40] = -16;
        t[41] = -8;
        t[42] = 6;
        t[43] = 21;
        t[44] = -7;
        t[45] = 27;
        t[46] = -7;
        t[47] = 8;
        t[48] = 14;
        t[49] = 8;
        t[50] = -2;
        t[51] = 7;
        t[52] = 2;
        t[53] = 7;
        t[54] = 46;
        t[55] = 48;
        t[56] = 16;
        t[57] = 34;
        t[58] = 32;
        t[59] = 45;
        t[60] = 27;
        t[61] = 34;
        t[62] = 56;
        t[63] = 62;
        // Runs last so that init sees this instance with the table fully filled.
        BitTrieNode.init(this);
    }

    // Returns the handler previously linked to "previous" (or this one) and links "added" to "previous".
    private FeatureHandler resolveParent(FeatureHandler previous, FeatureHandler added) {
        // ConcurrentHashMap rejects null keys and values, so previous and added must both be
        // non-null.
        FeatureHandler parent = (FeatureHandler) entries.get(previous);
        if (parent == null) {
            parent = this;
        }
        entries.put(added, previous);
        return parent;
    }

    void release() {
        initTables();
        BitTrieNode.loadShifts(this);
    }

    void refresh() {
        initStrings();
    }

    @Override
    public void register(FeatureHandler other) {
        if (this == other) {
            return;
        }
        // Appends to the tail of the chain; the self check applies only at the node being called.
        if (next == null) {
            next = other;
        } else
            next.register(other);
    }

    @Override
    public long adjustOffset(long offset) {
        FeatureHandler handler = BitTrieNode.lookup(offset);
        // The handler runs before its indices are overwritten, so it still sees its old values.
        long value = handler.adjustOffset(offset);
        // Overwrite the looked-up handler's indices with this instance's table.
        int[] target = handler.getIndices();
        // The target must hold at least 64 ints.
        System.arraycopy(table, 0, target, 0, 64);
        if (next != null)
            next.adjustOffset(offset);
        return value;
    }

    @Override
    public int[] getIndices() {
        return BitTrieNode.shiftTable;
    }

    @Override
    public boolean canHandle(FeatureHandler other) {
        if (this == other)
            return true;
        if (other instanceof LspTableFeature) {
            return (System.identityHashCode(this) - System.identityHashCode(other)) <= 0;
        }
        return false;
    }

    @Override
    public void setOffset(long l) {
        timeMark = l;
    }
}
