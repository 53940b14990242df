/*
 * Base for flow objects. The key store may be null, as AuthFlow passes it.
 */
package app.kpp.keys;

/** A key flow and the key store it works on. */
public class FlowHolder {
    public final KeyStore2 keyStore;

    public FlowHolder(KeyStore2 keyStore) {
        this.keyStore = keyStore;
    }
}
