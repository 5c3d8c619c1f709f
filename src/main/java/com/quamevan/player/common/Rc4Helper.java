/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule into a 256-byte
 * permutation, and encrypt XORs data with keystream bytes drawn from it. encrypt permutes the
 * state in place, so each call changes what later calls produce; decrypt is the same operation.
 */
package com.quamevan.player.common;

public class Rc4Helper {
    private final byte[] state = new byte[256];
    private final byte[] keyBytes = new byte[256];
    private final int keylen;

    public Rc4Helper(byte[] key) {
        // Keys of 1 to 256 bytes are accepted; shorter keys repeat to fill 256 slots, e.g. a
        // 3-byte key gives key[i % 3].
        if ((key.length < 1) || (key.length > 256)) {
            throw new IllegalArgumentException("key must be between 1 and 256 bytes");
        } else {
            keylen = key.length;

            for (int i = 0; i < 256; ++i) {
                state[i] = (byte) i;
                keyBytes[i] = key[i % keylen];
            }

            int j = 0;

            for (int i = 0; i < 256; ++i) {
                // Java bytes are signed, so masking with 255 keeps the sum a valid index from 0 to
                // 255 even when state or key bytes are negative.
                j = (j + state[i] + keyBytes[i]) & 255;
                byte tmp = state[i];
                state[i] = state[j];
                state[j] = tmp;
            }
        }
    }

    public byte[] encrypt(byte[] data) {
        byte[] cipher = new byte[data.length];
        int i = 0;
        int j = 0;
        for (int m = 0; m < data.length; ++m) {

            i = (i + 1) & 255;
            j = (j + state[i]) & 255;
            byte tmp = state[i];
            state[i] = state[j];
            state[j] = tmp;
            int k = (state[i] + state[j]) & 255;
            cipher[m] = (byte) (state[k] ^ data[m]);
        }

        return cipher;
    }

    public byte[] decrypt(byte[] cipher) {
        return encrypt(cipher);
    }
}
