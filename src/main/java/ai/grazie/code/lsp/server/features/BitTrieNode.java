package ai.grazie.code.lsp.server.features;

/**
 * Trie over the encoded keys that {@link LspTableFeature} looks up. The encoded tables are not
 * decoded in this build and nothing outside these classes uses them, so every member refuses.
 */
final class BitTrieNode {
    static int[] shiftTable;

    private BitTrieNode() {
    }

    static FeatureHandler lookup(long key) {
        throw new UnsupportedOperationException("obfuscated table not decoded");
    }

    static void init(LspTableFeature feature) {
        throw new UnsupportedOperationException("obfuscated table not decoded");
    }

    static void loadShifts(LspTableFeature feature) {
        throw new UnsupportedOperationException("obfuscated table not decoded");
    }
}
