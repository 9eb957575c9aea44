/*
 * Packs ints and shorts into byte arrays and unpacks them, lowest byte first; PacketCipher uses
 * the short forms for its header fields. There is also a decode of raw bytes into chars through a
 * named charset.
 */
package com.app.file;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

// Conversions between numbers and little-endian byte arrays.
public final class ByteUtils {
    public static int bytesToInt(byte[] bytes) {
        int i = 0;
        // Walks from the last, most significant byte down, so each shift moves earlier bytes
        // lower: {0x34, 0x12} gives 0x1234. Shorter arrays leave the high bytes zero, and longer
        // ones keep only the first four bytes.
        for (int index = bytes.length - 1; index >= 0; index--) {
            i = (i << 8) | (bytes[index] & 255);
        }
        return i;
    }

    public static byte[] intToBytes(int i) {
        byte[] bytes = new byte[4];
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = (byte) (i & 255);
            i >>= 8;
        }
        return bytes;
    }

    public static byte[] shortToBytes(short s) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift is arithmetic, so a negative value fills the upper byte with sign bits: -2
            // gives {0xFE, 0xFF}.
            bytes[i] = (byte) (s & 255);
            s = (short) (s >> 8);
        }
        return bytes;
    }

    public static char[] decodeToChars(byte[] bytes, String charsetName) {
        Charset charset = Charset.forName(charsetName);
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        ((Buffer) buffer).flip();
        return charset.decode(buffer).toString().toCharArray();
    }

    public static short bytesToShort(byte[] bytes) {
        short s = 0;
        for (int index = bytes.length - 1; index >= 0; index--) {
            // Masking each byte with 255 stops a negative byte from sign-extending, so a
            // one-element array, as PacketCipher passes, yields a value from 0 to 255.
            s = (short) (((s << 8) | bytes[index] & 255) & 65535);
        }
        return s;
    }
}
