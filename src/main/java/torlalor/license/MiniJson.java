/*
 * Converts between JSON text and plain Java values with one recursive-descent reader. write walks
 * a map through writeValue and writeString into one StringBuilder. parseObject creates a throwaway
 * instance that holds the text and a cursor, pos. readValue, readObject, readArray, readString and
 * readNumber each start with pos on their first character and leave it just after their last, so
 * the callers skip whitespace and check the next character between steps. Every error carries the
 * cursor's offset at the point of failure.
 */
package torlalor.license;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader and writer for the portal's requests and replies. Objects read as maps (in their
 * order), arrays as lists, whole numbers as Long, other numbers as Double, true/false as Boolean and null
 * as null. Bad input throws IllegalArgumentException.
 */
public final class MiniJson {

	/**
	 * The whole input; it never changes, while pos moves through it from 0.
	 */
	private final String text;
	/**
	 * Offset of the next unread character; it only moves forward.
	 */
	private int pos;

	private MiniJson(String text) {
		this.text = text;
	}

	/** Writes a map as a JSON object in the map's order. */
	public static String write(Map<String, Object> value) {
		StringBuilder out = new StringBuilder();
		writeValue(out, value);
		return out.toString();
	}

	/** Reads one JSON object. */
	public static Map<String, Object> parseObject(String json) {
		if (json == null) {
			throw new IllegalArgumentException("no JSON text");
		}
		MiniJson p = new MiniJson(json);
		p.skipSpace();
		// A bare array, string or number at the top level is rejected before any reading starts.
		if (p.peek() != '{') {
			throw p.error("expected an object");
		}
		Map<String, Object> result = p.readObject();
		// Trailing text other than whitespace is rejected, so "{} x" fails at offset 3 instead of
		// being ignored.
		p.skipSpace();
		if (p.pos < p.text.length()) {
			throw p.error("text after the object");
		}
		return result;
	}

	/**
	 * Chooses the form by runtime type. Maps become objects and any Collection becomes an array,
	 * each recursing for nested values. Numbers and booleans are written by their toString, and
	 * null as null. Anything else becomes a quoted string of its String.valueOf text.
	 */
	private static void writeValue(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			// Keys of any type are written as the quoted String.valueOf text, and the first flag
			// puts a comma only between entries.
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeString(out, String.valueOf(e.getKey()));
				out.append(':');
				writeValue(out, e.getValue());
			}
			out.append('}');
		} else if (value instanceof Collection) {
			out.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeValue(out, item);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			writeString(out, String.valueOf(value));
		}
	}

	/**
	 * Quotes a string. The quote, the backslash and the named control characters get their short
	 * escapes. Any other character below 0x20 gets a four-hex-digit escape, so char 1 is written
	 * with the digits 0001. Everything else, including non-ASCII, is copied as is.
	 */
	private static void writeString(StringBuilder out, String s) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			case '\b':
				out.append("\\b");
				break;
			case '\f':
				out.append("\\f");
				break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}

	/**
	 * Dispatches on the first non-space character; true, false and null are matched by prefix and
	 * the cursor moves past their length.
	 */
	private Object readValue() {
		skipSpace();
		char c = peek();
		if (c == '{') {
			return readObject();
		}
		if (c == '[') {
			return readArray();
		}
		if (c == '"') {
			return readString();
		}
		if (c == '-' || (c >= '0' && c <= '9')) {
			return readNumber();
		}
		if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		throw error("unexpected character");
	}

	/**
	 * Called with pos on the opening brace. A duplicate name keeps its first position but the last
	 * value, because LinkedHashMap.put replaces a value in place.
	 */
	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++; // {
		skipSpace();
		// The empty object is handled apart from the loop, so a trailing comma as in {"a":1,}
		// still fails with "expected a name".
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("expected a name");
			}
			String name = readString();
			skipSpace();
			expect(':');
			map.put(name, readValue());
			skipSpace();
			// next consumes the separator: a closing brace ends the object, and a comma loops back
			// for another name.
			char c = next();
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("expected , or }");
			}
		}
	}

	/**
	 * Same shape as readObject, so [1,] fails when readValue meets the closing bracket.
	 */
	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		pos++; // [
		skipSpace();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			list.add(readValue());
			skipSpace();
			char c = next();
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("expected , or ]");
			}
		}
	}

	/**
	 * Called with pos on the opening quote and leaves it after the closing one. Raw control
	 * characters must be escaped, and running off the end fails in next with "unexpected end".
	 */
	private String readString() {
		pos++; // opening quote
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			}
			if (c < 0x20) {
				throw error("control character in a string");
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = next();
			switch (e) {
			case '"':
			case '\\':
			case '/':
				sb.append(e);
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				// The four hex digits are read straight from the text, and the cursor moves past
				// them only after they parse. Each escape yields one UTF-16 unit, so a surrogate
				// pair arrives as two escapes.
				if (pos + 4 > text.length()) {
					throw error("short \\u escape");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("bad \\u escape");
				}
				pos += 4;
				break;
			default:
				throw error("bad escape");
			}
		}
	}

	/**
	 * Takes the longest run of digits and the characters . e E + -, then lets Long or Double judge
	 * it. For example, 42 gives Long 42, 1.5e3 gives Double 1500.0, and 1-2 fails as "bad number".
	 * A whole run too large for a long, such as 20 digits, falls back to Double.
	 */
	private Number readNumber() {
		int start = pos;
		// The leading minus is taken before the loop, so -7 stays whole and reads as Long -7.
		if (peek() == '-') {
			pos++;
		}
		boolean whole = true;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c >= '0' && c <= '9') {
				pos++;
			} else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
				whole = false;
				pos++;
			} else {
				break;
			}
		}
		String s = text.substring(start, pos);
		try {
			if (whole) {
				try {
					return Long.valueOf(s);
				} catch (NumberFormatException tooLong) {
					// fall through to a Double
				}
			}
			return Double.valueOf(s);
		} catch (NumberFormatException ex) {
			throw error("bad number");
		}
	}

	/**
	 * Skips only the four JSON whitespace characters and stops at the end of the text without
	 * error.
	 */
	private void skipSpace() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
				break;
			}
			pos++;
		}
	}

	/**
	 * Every read goes through here, so truncated input anywhere fails with "unexpected end" rather
	 * than an index exception.
	 */
	private char peek() {
		if (pos >= text.length()) {
			throw error("unexpected end");
		}
		return text.charAt(pos);
	}

	private char next() {
		char c = peek();
		pos++;
		return c;
	}

	private void expect(char c) {
		if (next() != c) {
			throw error("expected " + c);
		}
	}

	/**
	 * Returns rather than throws, so callers write throw error(...) and the compiler sees the
	 * branch end.
	 */
	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("Bad JSON at " + pos + ": " + what);
	}
}
