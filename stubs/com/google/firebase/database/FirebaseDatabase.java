// Stand-in for the Firebase Realtime Database (stubs/): serves a tree read from the JSON file named
// by the system property "firebase.database.json" (unset or missing file: an empty tree).
package com.google.firebase.database;

import android.util.Log;

import com.google.firebase.database.x.b;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    static final String TREE_PROPERTY = "firebase.database.json";

    private static final String TAG = "FirebaseDatabase";

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    // The file is read on every delivery, so a changed file or property is seen by later listeners.
    static Map<String, Object> readTree() throws IOException {
        String name = System.getProperty(TREE_PROPERTY);
        if (name == null) {
            return Collections.emptyMap();
        }
        File file = new File(name);
        if (!file.isFile()) {
            Log.w(TAG, "No database file " + file + ", serving an empty tree");
            return Collections.emptyMap();
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return b.a(json);
    }

    // Walks "/"-separated keys from the root; a list is entered by its index. Null when absent.
    static Object lookUp(Map<String, Object> tree, String path) {
        Object node = tree;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (node instanceof Map) {
                node = ((Map<?, ?>) node).get(key);
            } else if (node instanceof List) {
                List<?> list = (List<?>) node;
                int index = indexOf(key);
                node = index >= 0 && index < list.size() ? list.get(index) : null;
            } else {
                return null;
            }
        }
        return node;
    }

    private static int indexOf(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
