/*
 * Immutable pairing of a DKD's key with the name of its file.
 */
package sdk.kpp.remote.core.store;

/** One DKD known to the service: its key and the file that holds it. */
public class DkdEntry {
    public final String key;
    public final String dkdFile;

    public DkdEntry(String key, String dkdFile) {
        this.key = key;
        this.dkdFile = dkdFile;
    }
}
