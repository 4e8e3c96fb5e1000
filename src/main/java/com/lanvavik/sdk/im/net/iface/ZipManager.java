package com.lanvavik.sdk.im.net.iface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compression of request and response bodies by Content-Encoding name; gzip is the one type.
 */
public class ZipManager {
    private static final ZipManager GZIP = new ZipManager();

    /**
     * The compressor for a Content-Encoding; null for a type the SDK does not know.
     */
    public static ZipManager getInstance(String type) {
        return "gzip".equalsIgnoreCase(type) ? GZIP : null;
    }

    /**
     * The value for Accept-Encoding: every type the SDK can decompress.
     */
    public static String getAllZipType() {
        return "gzip";
    }

    public byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try block closes the gzip stream before toByteArray runs, which writes the gzip
        // trailer. Reading out inside the block would return an incomplete stream.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Unlike compress, a null or non-gzip input is not turned into null. The exception reaches the
     * caller.
     */
    public byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream zip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the data. With a 4096-byte buffer it does not return 0
            // before then.
            for (int n; (n = zip.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
