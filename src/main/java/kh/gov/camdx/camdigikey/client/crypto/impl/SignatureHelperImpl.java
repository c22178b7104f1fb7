/*
 * Checks ECDSA signatures over SHA-512 digests against the one public key given at construction,
 * using a fresh Signature object for each call.
 */
package kh.gov.camdx.camdigikey.client.crypto.impl;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import kh.gov.camdx.camdigikey.client.crypto.SignatureHelper;

/**
 * SignatureHelper implementation.
 */
public class SignatureHelperImpl implements SignatureHelper {

    private static final String JWT_SIGNATURE_ALGORITHM = "SHA512withECDSA";

    private PublicKey publicKey;

    /**
     * @see SignatureHelper#validateSignature(byte[], byte[])
     */
    @Override
    public boolean validateSignature(byte[] data, byte[] signatureData) throws InvalidKeyException, SignatureException, NoSuchAlgorithmException {
        Signature signature = Signature.getInstance(JWT_SIGNATURE_ALGORITHM);
        // A key that is not an EC public key fails here with InvalidKeyException.
        signature.initVerify(publicKey);
        signature.update(data);

        // Returns false when the signature does not match, while a signature that is not a
        // well-formed encoding raises SignatureException instead.
        return signature.verify(signatureData);
    }

    public SignatureHelperImpl(final PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
