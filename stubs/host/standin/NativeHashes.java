/*
 * Stand-in for the native library's SNSJNIHelper methods. The hash is a plain stand-in (hex
 * SHA-1 of the text), used the same way everywhere: the bundled digests, save signatures and
 * the stand-in servers' answers are all made with hash(). The DES key is a made-up 24-byte key.
 * No real key, salt or hidden string is recreated here.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@Implements(className = "com.evsara.snsutils.SNSJNIHelper", isInAndroidSdk = false)
public class NativeHashes {
    /** A made-up 24-byte triple-DES key. */
    public static final byte[] DES_KEY = "standin-des-key-24-bytes".getBytes(StandardCharsets.US_ASCII);

    /** The stand-in hash: lower-case hex SHA-1 of the text's UTF-8 bytes. */
    public static String hash(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected String getHashOfString(String content) {
        return hash(content);
    }

    @Implementation
    protected String getHashOfStringCommon(String content) {
        return hash(content);
    }

    @Implementation
    protected byte[] getDESKeyString() {
        return DES_KEY.clone();
    }

    @Implementation
    protected boolean checkNonce(String nonce, String hashStr) {
        return hash(nonce).equals(hashStr);
    }
}
