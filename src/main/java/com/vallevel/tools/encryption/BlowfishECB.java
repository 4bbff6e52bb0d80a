package com.vallevel.tools.encryption;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
 * Blowfish in the Electronic Code Book (ECB) mode, one 64-bit block at a time (the JCE cipher).
 */
public class BlowfishECB {

    private final Cipher encryptor;
    private final Cipher decryptor;

    public BlowfishECB(byte[] keybox) {
        try {
            SecretKeySpec key = new SecretKeySpec(keybox, "Blowfish");
            encryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, key);
            decryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ciphers the buffer in place, 8 bytes at a time; its length is a multiple of 8. */
    public void encryptBlocks(byte[] buf) {
        for (int i = 0; i < buf.length; i += 8) {
            BinConverter.longToBytes(encryptBlock(BinConverter.bytesToLong(buf, i)), buf, i);
        }
    }

    /** Deciphers the buffer in place, 8 bytes at a time. */
    public void decryptBlocks(byte[] buf) {
        for (int i = 0; i < buf.length; i += 8) {
            BinConverter.longToBytes(decryptBlock(BinConverter.bytesToLong(buf, i)), buf, i);
        }
    }

    protected long encryptBlock(long block) {
        return run(encryptor, block);
    }

    protected long decryptBlock(long block) {
        return run(decryptor, block);
    }

    private static long run(Cipher cipher, long block) {
        byte[] in = new byte[8];
        BinConverter.longToBytes(block, in, 0);
        try {
            return BinConverter.bytesToLong(cipher.doFinal(in), 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
