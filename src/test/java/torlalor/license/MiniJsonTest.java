package torlalor.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MiniJsonTest {

    @Test
    void parsesNestedObjectsArraysAndEveryValueKind() {
        Map<String, Object> m = MiniJson.parseObject(
                " { \"ok\" : true, \"no\": false, \"n\": null, \"until\": 1700000000123, \"size\": -12.7e0,"
                        + " \"race\": {\"racers\": [ {\"uuid\": \"a\"}, [], 3 ], \"empty\": {}} }\n");
        assertEquals(Boolean.TRUE, m.get("ok"));
        assertEquals(Boolean.FALSE, m.get("no"));
        assertTrue(m.containsKey("n"));
        assertNull(m.get("n"));
        assertEquals(1700000000123L, ((Number) m.get("until")).longValue());
        assertEquals(-12, ((Number) m.get("size")).intValue());
        Map<?, ?> race = (Map<?, ?>) m.get("race");
        List<?> racers = (List<?>) race.get("racers");
        assertEquals("a", ((Map<?, ?>) racers.get(0)).get("uuid"));
        assertEquals(List.of(), racers.get(1));
        assertEquals(3, ((Number) racers.get(2)).intValue());
        assertEquals(Map.of(), race.get("empty"));
    }

    @Test
    void readsEveryStringEscape() {
        Map<String, Object> m = MiniJson.parseObject(
                "{\"s\":\"q\\\" b\\\\ s\\/ \\b\\f\\n\\r\\t \\u00e9 \\ud83d\\ude00\"}");
        assertEquals("q\" b\\ s/ \b\f\n\r\t \u00e9 \ud83d\ude00", m.get("s"));
    }

    @Test
    void writtenObjectsParseBackInOrder() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("place", null);
        inner.put("time", 12.5);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("z", "line\nbreak \"quoted\" back\\slash \u0001");
        body.put("a", 7);
        body.put("on", true);
        body.put("list", Arrays.asList(inner, "x", 3L));
        String json = MiniJson.write(body);
        assertTrue(json.startsWith("{\"z\":"), json);
        Map<String, Object> back = MiniJson.parseObject(json);
        // Same keys in the same order, the same nesting and the same text and values.
        assertEquals(body.toString(), back.toString());
        Map<?, ?> backInner = (Map<?, ?>) ((List<?>) back.get("list")).get(0);
        assertTrue(backInner.containsKey("place"));
    }

    @Test
    void badInputThrowsAndNeverGivesNull() {
        for (String bad : new String[] { "", "  ", "[1]", "\"s\"", "{", "{\"a\":}", "{\"a\":1,}", "{\"a\" 1}",
                "{\"a\":tru}", "{\"a\":\"\\x\"}", "{\"a\":\"open}", "{\"a\":1} x", "{\"a\":\"\\u12\"}" }) {
            assertThrows(RuntimeException.class, () -> MiniJson.parseObject(bad), bad);
        }
    }
}
