/*
 * Wraps java.util.Base64: encode uses the basic encoder with no line breaks, and decode uses the
 * MIME decoder, which skips line separators and other characters outside the alphabet.
 */
package com.cs.csgamesdk.util;

/**
 * Standard Base64 without line breaks; decoding also reads values stored with line breaks.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
