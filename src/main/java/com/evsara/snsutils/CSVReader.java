package com.evsara.snsutils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a table whose first row names the columns. Each later row becomes
 * {first column's value -> {column name -> value}}; empty rows are skipped. A field that starts
 * with a double quote runs to the closing quote and may hold the delimiter, line breaks and
 * doubled quotes ("").
 */
public class CSVReader {

	public static JSONObject readCSVFileIntoDictionary(Reader reader, char delim) {
		JSONObject result = new JSONObject();
		try {
			ArrayList<String> header = readRow(reader, delim);
			// Empty input gives an empty object.
			if (header == null)
				return result;
			ArrayList<String> row;
			while ((row = readRow(reader, delim)) != null) {
				// A blank line reads as a single empty field.
				if (row.size() == 1 && row.get(0).length() == 0)
					continue;
				JSONObject obj = new JSONObject();
				// Fields past the header are dropped. A short row just lacks the later columns.
				for (int i = 0; i < row.size() && i < header.size(); i++) {
					obj.put(header.get(i), row.get(i));
				}
				// A later row with the same first value replaces the earlier one.
				result.put(row.get(0), obj);
			}
		} catch (IOException e) {
			// On a read or JSON error, the rows read so far are still returned.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** The fields of the next row, or null at the end of the input. */
	private static ArrayList<String> readRow(Reader reader, char delim) throws IOException {
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean fieldStart = true;
		// The read happens before the loop so that end of input at a row start gives null rather
		// than an empty row.
		int c = reader.read();
		if (c == -1)
			return null;
		while (c != -1) {
			char ch = (char) c;
			if (quoted) {
				if (ch == '"') {
					// A quote inside quotes is either half of a doubled quote or the closing
					// quote. After a closing quote, the character that follows is handled
					// unquoted.
					int next = reader.read();
					if (next == '"') {
						field.append('"');
					} else {
						quoted = false;
						c = next;
						continue;
					}
				} else {
					field.append(ch);
				}
			} else if (ch == '"' && fieldStart) {
				// Only a quote at the very start of a field opens quoting. Elsewhere it is kept as
				// a plain character.
				quoted = true;
			} else if (ch == delim) {
				fields.add(field.toString());
				field.setLength(0);
				fieldStart = true;
				c = reader.read();
				continue;
			} else if (ch == '\n') {
				break;
			} else if (ch != '\r') {
				// Carriage returns outside quotes are dropped, so rows ending in CRLF read the
				// same as LF.
				field.append(ch);
			}
			fieldStart = false;
			c = reader.read();
		}
		// The last field has no delimiter after it. A final row without a newline is still
		// returned.
		fields.add(field.toString());
		return fields;
	}
}
