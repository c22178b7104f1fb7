/*
 * Computes HMAC-SHA512 tags over byte arrays. It keeps the key as raw bytes and builds a fresh Mac
 * and key on every call.
 */
package kh.gov.camdx.camdigikey.client.crypto.impl;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import kh.gov.camdx.camdigikey.client.crypto.HmacHelper;

/**
 * HmacHelper implementation.
 */
public class HmacHelperImpl implements HmacHelper {

    private static final String ALGORITHM = "HmacSHA512";

    private byte[] hmacKeyData;

    /**
     * @see HmacHelper#calculateHmacSignature(byte[])
     */
    @Override
    public byte[] calculateHmacSignature(byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac hmac = Mac.getInstance(ALGORITHM);
        SecretKey hmacKey = new SecretKeySpec(hmacKeyData, ALGORITHM);
        hmac.init(hmacKey);

        // The tag is always 64 bytes, whatever the input length, including empty input.
        return hmac.doFinal(data);
    }

    /**
     * The array is kept by reference, so later changes to the caller's array change every later
     * tag.
     */
    public HmacHelperImpl(final byte[] hmacKeyData) {
        this.hmacKeyData = hmacKeyData;
    }
}
