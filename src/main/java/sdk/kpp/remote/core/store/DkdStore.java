/*
 * Holds DkdEntry values in a public in-memory map keyed by hash, open to direct change by its
 * users.
 */
package sdk.kpp.remote.core.store;

import java.util.HashMap;
import java.util.Map;

/** DKDs by hash, kept for the life of the service (load and persist keep nothing on disk yet). */
public class DkdStore {
    public final Map<String, DkdEntry> entries = new HashMap<>();

    public void load() {
    }

    public void persist() {
    }
}
