package ai.grazie.code.lsp.server.features;

/**
 * Handles some LSP feature.
 */
public interface FeatureHandler {
    /**
     * Informs feature handler about another feature handler.
     */
    void register(FeatureHandler other);

    /**
     * @return array with indices
     */
    int[] getIndices();

    /**
     * Adjusts the given offset.
     */
    long adjustOffset(long offset);

    /**
     * Sets the offset of this feature handler.
     */
    void setOffset(long offset);

    /**
     * Tells whether this feature handler can handle the other one.
     */
    boolean canHandle(FeatureHandler other);
}
