/*
 * Compresses byte arrays into zlib streams and inflates them back. Each call uses its own Deflater
 * or Inflater and ends it before returning. decompress turns corrupt or cut-off input into null
 * instead of throwing.
 */
package com.evsara.snsutils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** zlib (RFC 1950) compression. decompress gives null when the data is not zlib data. */
public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[4096];
		// deflate writes at most 4096 bytes per call, so the loop keeps draining until finish()
		// has flushed the whole stream.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// If inflate makes no output while it still needs input or a preset dictionary,
				// looping again would spin forever on cut-off data, so this fails instead.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					throw new DataFormatException("truncated zlib data");
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			e.printStackTrace();
			return null;
		} finally {
			inflater.end();
		}
	}
}
