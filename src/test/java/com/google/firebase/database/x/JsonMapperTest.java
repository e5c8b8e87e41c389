/*
 * Pins down the JSON behaviour the tests expect of b. b.a reads a top-level object into a map, b.b
 * reads any value, and b.a on an Object writes values back to text. Other cases list which inputs
 * must fail with IOException or ClassCastException.
 */
package com.google.firebase.database.x;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {
    @Test
    public void parses() throws IOException {
        // Numbers are checked through Number, so either an integer or a floating type passes.
        Map<String, Object> m = b.a("{\"i\":7,\"d\":1.5,\"t\":true,\"n\":null,\"s\":\"x\","
            + "\"l\":[1,[2,null],{\"k\":{\"z\":\"y\"}}]}");
        assertEquals(6, m.size());
        assertEquals(7, ((Number) m.get("i")).intValue());
        assertEquals(1.5, ((Number) m.get("d")).doubleValue(), 0);
        assertEquals(true, m.get("t"));
        // containsKey tells a key with a null value apart from a missing key, for which get would
        // also return null.
        assertTrue(m.containsKey("n"));
        assertNull(m.get("n"));
        assertEquals("x", m.get("s"));
        List<?> l = (List<?>) m.get("l");
        assertEquals(3, l.size());
        assertEquals(1, ((Number) l.get(0)).intValue());
        List<?> inner = (List<?>) l.get(1);
        assertEquals(2, ((Number) inner.get(0)).intValue());
        assertNull(inner.get(1));
        assertEquals(Collections.singletonMap("k", Collections.singletonMap("z", "y")), l.get(2));

        assertEquals(42, ((Number) b.b("42")).intValue());
        // Text after a complete value is ignored by b.b, while the cases in
        // badInputThrowsIOException show that truncated input is not.
        assertEquals("s", b.b("\"s\" 1"));
        assertNull(b.b("null"));
        assertEquals(Arrays.asList(Collections.emptyMap()), b.b("[{}]"));
        assertEquals(Collections.singletonMap("a", null), b.b("{\"a\":null}"));
    }

    @Test
    public void badInputThrowsIOException() {
        // b.a must reject any top level other than an object, such as [1], a string or 3, besides
        // truncated input and a missing value.
        for (String s : new String[]{"{", "[1]", "\"s\"", "3", "", "{\"a\":}"}) {
            assertThrows(s, IOException.class, () -> b.a(s));
        }
        for (String s : new String[]{"", "{", "[1,", "{\"a\" 1}"}) {
            assertThrows(s, IOException.class, () -> b.b(s));
        }
    }

    @Test
    public void serializes() throws IOException {
        // The Object cast picks the writing overload; a plain String argument would be parsed
        // instead.
        assertEquals("null", b.a((Object) null));
        assertEquals("\"a\\\"b\"", b.a((Object) "a\"b"));
        assertEquals("5", b.a(5));
        assertEquals("2.5", b.a(2.5));
        assertEquals("true", b.a(true));
        assertEquals("false", b.a(false));
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("x", 2.5);
        inner.put("y", null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("k", Arrays.asList(1, "s", false, null, inner, Collections.emptyList()));
        m.put("e", new HashMap<>());
        String json = b.a(m);
        // LinkedHashMap keeps k before e, which the expected string depends on.
        assertEquals("{\"k\":[1,\"s\",false,null,{\"x\":2.5,\"y\":null},[]],\"e\":{}}", json);
        // The round trip only matches if 1 reads back as an Integer and 2.5 as a Double, since
        // boxed numbers of different classes are never equal.
        assertEquals(m, b.a(json));
    }

    @Test
    public void unserializableValues() {
        // Non-finite doubles have no JSON form and must fail at the top level, inside a map and
        // inside a list.
        assertThrows(IOException.class, () -> b.a(Double.NaN));
        assertThrows(IOException.class, () -> b.a(Collections.singletonMap("n", (Object) Double.NaN)));
        assertThrows(IOException.class, () -> b.a((Object) Arrays.asList(Double.POSITIVE_INFINITY)));
        // A non-string key is expected to fail with ClassCastException rather than IOException.
        assertThrows(ClassCastException.class, () -> b.a((Object) Collections.singletonMap(1, 2)));
    }
}
