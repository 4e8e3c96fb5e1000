/*
 * Checks two byte helpers of SNSGameHelper: a zip then DES round trip must give back the original
 * bytes, and HTTP parameters must be signed with an HMAC over their values.
 */
package com.evsara.apphelperbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evsara.apphelper.SNSGameHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NativeHashes;

@RunWith(RobolectricTestRunner.class)
public class ValueHelpersTest {

    @Test
    public void aValueZippedAndEncryptedComesBackEqual() {
        SNSGameHelper game = SNSGameHelper.getHelper();
        byte[] value = "coins=1200;gems=7;coins=1200;gems=7".getBytes(StandardCharsets.UTF_8);
        // Eight bytes, the block size DES needs for its IV.
        byte[] iv = "iv-8byte".getBytes(StandardCharsets.US_ASCII);

        byte[] zipped = game.compressZipData(value);
        byte[] sealed = game.encryptDESData(zipped, NativeHashes.DES_KEY, iv);
        assertFalse(Arrays.equals(zipped, sealed));
        // Decryption and decompression run in the reverse order of sealing, so the result must
        // equal the original bytes.
        assertArrayEquals(value, game.decompressZipData(game.decryptDES(sealed, NativeHashes.DES_KEY, iv)));
    }

    @Test
    public void httpParametersAreSignedInKeyOrder() {
        // HmacMD5("game-secret", "1200" + "gold" + "7"): the values of coins, currency, level
        String json = "{\"level\":\"7\",\"coins\":\"1200\",\"currency\":\"gold\"}";
        assertEquals("c3bf565efddd468ac97db1aebc5b79cf", SNSGameHelper.getHelper().httpParametersEncode("game-secret", json));
    }
}
