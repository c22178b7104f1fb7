package kh.gov.camdx.camdigikey.client.crypto;

import java.security.NoSuchAlgorithmException;

/**
 * Digest helper interface
 */
public interface DigestHelper {
    /**
     * To create digest
     *
     * @param data the data to be digested
     * @return digested data
     * @throws NoSuchAlgorithmException
     */
    byte[] digest(byte[] data) throws NoSuchAlgorithmException;
}
