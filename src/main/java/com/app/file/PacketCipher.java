/*
 * Wraps data in an AES/CBC/PKCS5 envelope. encrypt takes a key index, encrypts with that entry of
 * a fixed table of twenty key strings, and puts a 16-byte header in front that records the
 * version, the index and three bytes sampled from the ciphertext. decrypt splits the header off,
 * checks those sampled bytes against the body, and decrypts with the stored index.
 * pickRandomKeyIndex supplies an index for encrypt, and isMarker recognises a header's first two
 * bytes. A single instance is shared through getInstance.
 */
package com.app.file;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PacketCipher {
    private static PacketCipher instance = null;
    /**
     * Valid indexes are 0 to 19. Each entry's bytes serve as both the AES key and the IV below, so
     * each must encode to exactly 16 bytes.
     */
    private final String[] keys = new String[]{"PLACEHOLDERKEY00", "PLACEHOLDERKEY01", "PLACEHOLDERKEY02", "PLACEHOLDERKEY03", "PLACEHOLDERKEY04", "PLACEHOLDERKEY05", "PLACEHOLDERKEY06", "PLACEHOLDERKEY07", "PLACEHOLDERKEY08", "PLACEHOLDERKEY09", "PLACEHOLDERKEY10", "PLACEHOLDERKEY11", "PLACEHOLDERKEY12", "PLACEHOLDERKEY13", "PLACEHOLDERKEY14", "PLACEHOLDERKEY15", "PLACEHOLDERKEY16", "PLACEHOLDERKEY17", "PLACEHOLDERKEY18", "PLACEHOLDERKEY19"};
    private final short version = (short) 1;
    /**
     * decrypt splits every packet at this offset, so both sides must use the same length.
     */
    private final int headerLength = 16;

    private PacketCipher() {
    }

    public static PacketCipher getInstance() {
        if (instance == null) {
            instance = new PacketCipher();
        }
        return instance;
    }

    /**
     * True for the two 0xFF bytes that encrypt writes at the start of every header.
     */
    public static boolean isMarker(byte b, byte b2) {
        return b == (byte) -1 && b2 == (byte) -1;
    }

    public final byte[] encrypt(short keyIndex, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result;
        // Null input gives a null result instead of an exception.
        if (data == null) {
            result = null;
        } else {
            byte[] keyBytes = this.keys[keyIndex].getBytes();
            byte[] ivBytes = this.keys[keyIndex].getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, secretKeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(data);
            // The check bytes are sampled from the ciphertext, so decrypt can compare them before
            // decrypting. PKCS5 padding makes the ciphertext at least 16 bytes, so these indexes
            // always exist; a 32-byte ciphertext contributes bytes 0, 16 and 31.
            byte first = encrypted[0];
            byte middle = encrypted[encrypted.length / 2];
            byte last = encrypted[encrypted.length - 1];
            // Header: 0xFF 0xFF marker, version at 2, key index at 3, three check bytes, zero padding.
            byte[] header = new byte[this.headerLength];
            header[0] = (byte) -1;
            header[1] = (byte) -1;
            byte[] shortBytes = ByteUtils.shortToBytes(this.version);
            System.arraycopy(shortBytes, 0, header, 2, shortBytes.length);
            // Each short takes two bytes. The key index's low byte overwrites the version's high
            // byte at index 3, and its high byte at index 4 is then overwritten by the first check
            // byte. This leaves version 1 at index 2 and the key index at index 3, one byte each.
            shortBytes = ByteUtils.shortToBytes(keyIndex);
            System.arraycopy(shortBytes, 0, header, 3, shortBytes.length);
            header[4] = first;
            header[5] = middle;
            header[6] = last;
            header[7] = (byte) 0;
            header[8] = (byte) 0;
            header[9] = (byte) 0;
            header[10] = (byte) 0;
            header[11] = (byte) 0;
            header[12] = (byte) 0;
            header[13] = (byte) 0;
            header[14] = (byte) 0;
            header[15] = (byte) 0;
            // The packet length is 16 plus the ciphertext length.
            result = new byte[(header.length + encrypted.length)];
            System.arraycopy(header, 0, result, 0, header.length);
            System.arraycopy(encrypted, 0, result, header.length, encrypted.length);
        }
        return result;
    }

    public final byte[] decrypt(byte[] packet) {
        byte[] body = null;
        try {
            if (packet != null) {
                byte[] header = new byte[this.headerLength];
                // A packet shorter than 16 bytes gives a negative array size here, and that
                // exception leaves through the catch below.
                body = new byte[(packet.length - this.headerLength)];
                System.arraycopy(packet, 0, header, 0, header.length);
                System.arraycopy(packet, header.length, body, 0, body.length);
                // Only one byte is read for each field, matching the single byte encrypt leaves at
                // indexes 2 and 3.
                short packetVersion = ByteUtils.bytesToShort(new byte[]{header[2]});
                short keyIndex = ByteUtils.bytesToShort(new byte[]{header[3]});
                // A body with version 0 is returned as it is.
                if (packetVersion != (short) 0) {
                    // These are the same positions encrypt sampled, so an unchanged body matches
                    // the header's bytes 4 to 6.
                    byte first = body[0];
                    byte middle = body[body.length / 2];
                    byte last = body[body.length - 1];
                    boolean checkPassed = header[4] == first && header[5] == middle && header[6] == last;
                    if (checkPassed) {
                        byte[] keyBytes = this.keys[keyIndex].getBytes();
                        byte[] ivBytes = this.keys[keyIndex].getBytes();
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        // Mode 2 is Cipher.DECRYPT_MODE.
                        cipher.init(2, secretKeySpec, ivParameterSpec);
                        body = cipher.doFinal(body);
                    } else {
                        throw new Exception("数据校验失败");
                    }
                }
            }
        } catch (Throwable e) {
            // decrypt declares no checked exceptions, yet callers can receive checked ones from
            // here, such as BadPaddingException or the check-mismatch Exception.
            throw sneakyThrow(e);
        }
        return body;
    }

    public final short pickRandomKeyIndex() {
        // Math.random is below 1.0, so the cast gives 0 to keys.length - 1, always a valid index
        // for encrypt.
        return (short) (Math.random() * ((double) this.keys.length));
    }

    // Rethrows the throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time. The RuntimeException return
        // type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
