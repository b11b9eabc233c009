/*
 * Holds the single fixed key used both to seal payloads with AES and to derive request keys with
 * HMAC. Whatever encrypt writes is exactly the layout decrypt reads, so the two must change
 * together.
 */
package com.cs.report.center;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上报数据加密：AES/CBC/PKCS5Padding，密钥为 KEY，随机 IV 放在密文前，整体 Base64（NO_WRAP）。
 * 请求密钥 Grpc-Metadata-key = HmacSHA256(KEY, seed) 的小写十六进制。
 */
public class CSAes {
    /**
     * The string is 16 bytes long, so the cipher is AES-128; the same bytes also key the HMAC.
     */
    private static final byte[] KEY = "CsReportCenter16".getBytes(StandardCharsets.UTF_8);
    private static final String AES = "AES/CBC/PKCS5Padding";
    private static final CSAes instance = new CSAes();

    public static CSAes getInstance() {
        return instance;
    }

    /** isDebug: the test host takes the same key. */
    public String encrypt(boolean isDebug, String plainJson) throws Exception {
        // A new random IV on every call makes equal inputs encrypt differently. The isDebug
        // argument does not change the output.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plainJson.getBytes(StandardCharsets.UTF_8));
        // copyOf pads the IV with zeros to the full length, then the ciphertext fills from byte 16
        // on. For example, 20 bytes of JSON pad to 32 ciphertext bytes, giving 48 bytes before
        // Base64.
        byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String body) throws Exception {
        byte[] in = Base64.decode(body, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(AES);
        // Input shorter than 16 bytes, a wrong key or bad padding makes these cipher calls throw,
        // and the exception reaches the caller.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    public String createRequestKey(String seed) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        // HmacSHA256 yields 32 bytes, which encodeDigest turns into text.
        return TrackingUtil.encodeDigest(mac.doFinal(seed.getBytes(StandardCharsets.UTF_8)));
    }
}
