package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator of the policy's stored data; the stand-in policy
 * stores nothing.
 */
public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
