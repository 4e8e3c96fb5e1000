/*
 * Lazily created single instance exposing native hashing, key and nonce-check routines;
 * SNSLoadGameRequest uses getHashOfString both to sign its request and to check the server's
 * signature.
 */
package com.evsara.snsutils;

public class SNSJNIHelper {
    private static SNSJNIHelper helper = null;
    
    public static SNSJNIHelper getHelper()
    {
        if (helper==null)
        {
            helper = new SNSJNIHelper();
        }
        return helper;
    }
    
    public native String getHashOfString(String content);
    public native String getHashOfStringCommon(String content);
    public native byte[] getDESKeyString();
    public native boolean checkNonce(String nonce,String hashStr);
}
