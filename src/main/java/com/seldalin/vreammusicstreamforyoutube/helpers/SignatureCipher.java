package com.seldalin.vreammusicstreamforyoutube.helpers;

import android.content.Context;

import java.security.GeneralSecurityException;

/**
 * Decrypts the app's hidden strings with the key of its signing. This build holds no key, so
 * every decryption fails and the requests go without an API key.
 */
public class SignatureCipher {

    private static final SignatureCipher instance = new SignatureCipher();

    public static SignatureCipher getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        // no key to derive
    }

    public String decrypt(String encrypted) throws GeneralSecurityException {
        // Every call throws, whatever the input, so callers must handle GeneralSecurityException.
        throw new GeneralSecurityException("no key");
    }
}
