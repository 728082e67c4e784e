package calrarel.misc;

/**
 * A screen whose key handling CalraRel dispatches to.
 */
public interface PublicKeys {
    /**
     * Receives the key code exactly as CalraRel's global key methods were given it.
     */
    void __keyPressed(int keyCode);

    void __keyReleased(int keyCode);

    void __keyRepeated(int keyCode);
}
