package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the realtime database client's snapshot: a copy of the data at one path. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) children.add(new DataSnapshot(child));
        }
        return children;
    }

    /** The stored fields in the class's public fields, through its empty constructor. */
    public <T> T getValue(Class<T> valueType) {
        // Fills only public fields, never setters, and ignores Exclude, unlike the real client's
        // mapping.
        if (!(value instanceof Map)) return valueType.cast(value);
        try {
            T object = valueType.getConstructor().newInstance();
            Map<?, ?> fields = (Map<?, ?>) value;
            for (Field field : valueType.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && fields.containsKey(field.getName())) {
                    field.set(object, fields.get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map data to " + valueType.getName(), e);
        }
    }
}
