/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. One key and one IV,
 * fixed at construction, serve both directions, so decrypt reverses encrypt only when both hold
 * the same key and IV bytes. Each call builds its own Cipher, so calls share no cipher state.
 */
package kh.gov.camdx.camdigikey.client.crypto.impl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kh.gov.camdx.camdigikey.client.crypto.AesHelper;

/**
 * AesHelper implementation.
 */
public class AesHelperImpl implements AesHelper {

    private static final String ALGORITHM = "AES";
    /**
     * Padding grows the output to the next 16-byte block: 20 bytes encrypt to 32, and 16 bytes
     * also encrypt to 32 because a full padding block is added.
     */
    private static final String CIPHER_NAME = "AES/CBC/PKCS5PADDING";

    private SecretKey secretKey;
    private IvParameterSpec ivParameterSpec;

    /**
     * @see AesHelper#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(CIPHER_NAME);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

        return cipher.doFinal(data);
    }

    /**
     * @see AesHelper#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(CIPHER_NAME);
        // Input whose length is not a multiple of 16 raises IllegalBlockSizeException, and a wrong
        // key or IV or altered data usually shows as BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

        return cipher.doFinal(data);
    }

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or cipher init fails with
     * InvalidKeyException or InvalidAlgorithmParameterException.
     */
    public AesHelperImpl(byte[] secretKeyData, byte[] ivParameterSpecData) {
        secretKey = new SecretKeySpec(secretKeyData, ALGORITHM);
        ivParameterSpec = new IvParameterSpec(ivParameterSpecData);
    }

    public AesHelperImpl() {
    }
}
