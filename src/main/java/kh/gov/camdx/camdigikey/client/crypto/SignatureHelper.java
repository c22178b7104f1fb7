package kh.gov.camdx.camdigikey.client.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

/**
 * Signature helper interface
 */
public interface SignatureHelper {
    /**
     * @param data the data to verify signature
     * @param signature the signature to be verified
     * @return true/false
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws NoSuchAlgorithmException
     */
    boolean validateSignature(byte[] data, byte[] signature) throws InvalidKeyException, SignatureException, NoSuchAlgorithmException;
}
