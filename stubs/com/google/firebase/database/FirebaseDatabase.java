package com.google.firebase.database;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google's realtime database server and its client: a small in-process store, one
 * per process, shared by every caller. Data is a tree of maps keyed by path segment; listeners
 * are told the data at their path when they attach and after each change at, above or below it,
 * until they are removed.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners.add(new SimpleEntry<>(path, listener));
        // Delivered at once on the caller's thread. The real client delivers later, on the main
        // thread.
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        listeners.remove(new SimpleEntry<>(path, listener));
    }

    /** Writes each value at its path (null removes it), then tells the listeners concerned. */
    @SuppressWarnings("unchecked")
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String[] segments = entry.getKey().split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < segments.length - 1; i++) {
                Object child = node.get(segments[i]);
                if (!(child instanceof Map)) node.put(segments[i], child = new TreeMap<String, Object>());
                node = (Map<String, Object>) child;
            }
            String last = segments[segments.length - 1];
            if (entry.getValue() == null) node.remove(last);
            else node.put(last, copy(entry.getValue()));
        }
        // These calls are also made synchronously, inside write.
        for (Map.Entry<String, ValueEventListener> registration : new ArrayList<>(listeners)) {
            String listened = registration.getKey() + "/";
            for (String written : values.keySet()) {
                if (listened.startsWith(written + "/") || (written + "/").startsWith(listened)) {
                    registration.getValue().onDataChange(new DataSnapshot(read(registration.getKey())));
                    break;
                }
            }
        }
    }

    private Object read(String path) {
        Object node = root;
        for (String segment : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return copy(node);
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }
}
