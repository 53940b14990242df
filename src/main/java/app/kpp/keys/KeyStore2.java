/*
 * Keeps a map of byte arrays by string key and a list of worker tasks. add only appends, so
 * duplicates are kept, and nothing here runs the tasks.
 */
package app.kpp.keys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.kpp.async.WorkerTask;

/** Session keys cached by the service, and the key tasks handed to it. */
public class KeyStore2 {
    public final Cache cache = new Cache();
    public final List<WorkerTask> tasks = new ArrayList<>();

    public void add(WorkerTask task) {
        tasks.add(task);
    }

    public static class Cache {
        public final Map<String, byte[]> values = new HashMap<>();
    }
}
