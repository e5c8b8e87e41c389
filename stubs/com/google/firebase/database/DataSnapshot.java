// Stand-in for a Firebase Realtime Database snapshot (stubs/): one node of the served tree, a plain
// map, list or leaf value, with its children and a mapping onto a model class.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    // The elements of a list node or the values of a map node; null children are skipped.
    public Iterable<DataSnapshot> getChildren() {
        Collection<?> values = value instanceof List ? (List<?>) value
                : value instanceof Map ? ((Map<?, ?>) value).values() : new ArrayList<>();
        List<DataSnapshot> children = new ArrayList<>();
        for (Object child : values) {
            if (child != null) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    // A map node onto a new instance, its fields set by name; null when a field's value has
    // another type or the node is no map.
    public <T> T getValue(Class<T> valueType) {
        if (valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        if (!(value instanceof Map)) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object fieldValue = ((Map<?, ?>) value).get(field.getName());
                if (Modifier.isStatic(field.getModifiers()) || fieldValue == null) {
                    continue;
                }
                if (!field.getType().isInstance(fieldValue)) {
                    return null;
                }
                field.setAccessible(true);
                field.set(result, fieldValue);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
