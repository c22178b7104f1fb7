package kh.gov.camdx.camdigikey.client.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * HMAC helper interface
 */
public interface HmacHelper {
    /**
     * To calculate signature
     *
     * @param data the data
     *@return signature of the data
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    byte[] calculateHmacSignature(byte[] data) throws NoSuchAlgorithmException, InvalidKeyException;
}
