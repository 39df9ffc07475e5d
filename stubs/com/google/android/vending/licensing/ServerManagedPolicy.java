package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's policy; the stand-in checker refuses every check, so it keeps
 * nothing.
 */
public class ServerManagedPolicy {

    /**
     * Keeps nothing, unlike the library's policy, which stores answers.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
