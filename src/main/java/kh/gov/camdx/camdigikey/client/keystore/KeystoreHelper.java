/*
 * Declares two lookups into a key store: a private key entry found by alias and unlocked with its
 * own password, and a certificate found by alias alone.
 */
package kh.gov.camdx.camdigikey.client.keystore;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;

public interface KeystoreHelper {
    KeyStore.PrivateKeyEntry getPrivateKey(String keyName, String password)
            throws UnrecoverableEntryException,
            NoSuchAlgorithmException,
            KeyStoreException;

    Certificate getTrustedCertificate(String keyName)
            throws KeyStoreException;
}
