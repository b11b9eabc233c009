/*
 * Encrypts text for the server with a built-in RSA public key. The UTF-8 bytes are split into
 * chunks small enough for PKCS#1 v1.5, and each chunk is encrypted on its own. The results are
 * joined and Base64-encoded.
 */
package com.cs.master.utils.decrypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with the server's public key, in blocks of the key's size less 11 bytes; the
 * ciphertext blocks joined and sent as Base64 text (no line breaks).
 */
public class CSRsaTool {
    /**
     * Base64 text of an X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec expects.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp+CgDmbPRXztvvL31nDUxMgw0153WeDey6OCwEJJNin6GSfHkozCi7PeRkDBu/O6QVN6NGFY1/Zu5pC30o1lERn2zb1v4fqYjvKHKp+lt4i4LDXmUVVKDmcHA3uq8+njpsqkf4aocsOmHLCmJCsRmYm027EF+m3g+uCWapSXLJdlv9inCvFpk1Jl+ItX+fBvsoOvVrH3S2Zyh5ktKNu4rFiqw2XPNrCMmdsuVMuOdagE95EusghmZgTzwXfe6EH5esxYDW6fq/eGOxd8XHBt3svIKZtpn19rvgiq5M9HhWof03ngS/Bu+SG/oS/xcuxybVB99G+E/WN2EN07JHNhnwIDAQAB";

    public static String encrypt(String plainText) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = plainText.getBytes(StandardCharsets.UTF_8);
            // PKCS#1 v1.5 padding takes at least 11 bytes. A 2048-bit key therefore allows 256 -
            // 11 = 245 bytes per block. For example, 500 bytes split as 245, 245 and 10 and give
            // 768 ciphertext bytes.
            int block = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Empty input encrypts no blocks, so the output is empty too.
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a bad key or null plainText, is rethrown as an unchecked
            // exception.
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }
}
