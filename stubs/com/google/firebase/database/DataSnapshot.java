// Stand-in for a Firebase Realtime Database snapshot (stubs/): one node of the served tree, a plain
// map, list or leaf value, with its children and a mapping onto a model class.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    // Elements of a list, values of a map in key order; nulls are left out, as the database keeps
    // no null nodes.
    public Iterable<DataSnapshot> getChildren() {
        List<Object> values = new ArrayList<>();
        if (value instanceof List) {
            values.addAll((List<?>) value);
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            List<String> keys = new ArrayList<>();
            for (Object key : map.keySet()) {
                keys.add((String) key);
            }
            Collections.sort(keys, KEY_ORDER);
            for (String key : keys) {
                values.add(map.get(key));
            }
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Object child : values) {
            if (child != null) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    // A value already of the class is returned as is; a map is set field by field onto a new
    // instance. Null when the node is absent or does not fit the class.
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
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
            Map<?, ?> map = (Map<?, ?>) value;
            for (Field field : valueType.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object fieldValue = map.get(field.getName());
                // A missing key or null keeps the constructor's default.
                if (fieldValue == null) {
                    continue;
                }
                Object converted = convert(fieldValue, field.getType());
                if (converted == null) {
                    return null;
                }
                field.setAccessible(true);
                field.set(result, converted);
            }
            return result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    // Numbers are widened or narrowed to the field's number type; anything else must already fit.
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (type == boolean.class && value instanceof Boolean) {
            return value;
        }
        return type.isInstance(value) ? value : null;
    }

    // Keys that are whole numbers come first in numeric order, then the rest as text.
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long na = asNumber(a);
            Long nb = asNumber(b);
            if (na != null && nb != null) {
                return Long.compare(na, nb);
            } else if (na != null) {
                return -1;
            } else if (nb != null) {
                return 1;
            }
            return a.compareTo(b);
        }

        private Long asNumber(String key) {
            try {
                return Long.parseLong(key);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    };
}
