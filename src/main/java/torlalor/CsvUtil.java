/*
 * Reads and writes CSV one record at a time. readRecord pulls characters from a reader through a
 * small quoted/unquoted state machine, and isBlank lets callers skip empty records. escape turns
 * one value into a field for output. Reading peeks past a quote or a CR with mark and reset of one
 * character, so the reader must support mark.
 */
package torlalor;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CSV records for Import CSV and Export CSV: fields separated by commas; a field in double quotes may hold
 * commas, line breaks and doubled quotes ("" for ").
 */
public final class CsvUtil {

	private CsvUtil() {
	}

	/**
	 * Reads the next record, which ends at an unquoted LF, CR LF or CR, or at the end of input. Returns
	 * null when no input is left.
	 */
	public static String[] readRecord(BufferedReader br) throws IOException {
		// Nothing can be read at the start, so there is no record; a last record with no line
		// break after it is still returned.
		int ch = br.read();
		if (ch < 0) {
			return null;
		}
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean atFieldStart = true;
		while (ch >= 0) {
			char c = (char) ch;
			if (quoted) {
				if (c == '"') {
					// Peeks one character. A second quote is an escaped quote; anything else ends
					// the quoted part and is pushed back, to be read as text or a separator.
					br.mark(1);
					int next = br.read();
					if (next == '"') {
						field.append('"');
					} else {
						quoted = false;
						// At end of input there is nothing to push back.
						if (next >= 0) {
							br.reset();
						}
					}
				} else {
					field.append(c);
				}
			} else if (c == '"' && atFieldStart) {
				quoted = true;
				atFieldStart = false;
			} else if (c == ',') {
				fields.add(field.toString());
				field.setLength(0);
				atFieldStart = true;
			} else if (c == '\n') {
				break;
			} else if (c == '\r') {
				// CR LF counts as one line break. After a lone CR the next character is pushed
				// back, so it starts the next record.
				br.mark(1);
				if (br.read() != '\n') {
					br.reset();
				}
				break;
			} else {
				field.append(c);
				atFieldStart = false;
			}
			ch = br.read();
		}
		// The last field is always added. An empty line gives one empty field, and a,b, gives
		// three fields, the last one empty.
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}

	/** True when the record has no field with anything but white space in it. */
	public static boolean isBlank(String[] record) {
		if (record != null) {
			for (String field : record) {
				if (field != null && !field.trim().isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * One CSV field: a value holding a comma, a quote or a line break is quoted with its quotes doubled;
	 * null is an empty field.
	 */
	public static String escape(Object value) {
		String s = value == null ? "" : String.valueOf(value);
		// Example: the value 5,"x" becomes "5,""x""" with its quotes doubled.
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
			return '"' + s.replace("\"", "\"\"") + '"';
		}
		return s;
	}
}
