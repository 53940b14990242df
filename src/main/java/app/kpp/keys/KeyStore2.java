package app.kpp.keys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.kpp.async.TaskQueue;

/** Session keys cached by the service, and the key tasks handed to it. */
public class KeyStore2 {
    public final Cache cache = new Cache();
    public final List<TaskQueue> tasks = new ArrayList<>();

    public void add(TaskQueue task) {
        tasks.add(task);
    }

    public static class Cache {
        public final Map<String, byte[]> values = new HashMap<>();
    }
}
