/*
 * Loads a PKCS12 key store through the BC provider from a classpath resource once, in the
 * constructor. Every later lookup is answered from that in-memory store, so changes to the file
 * after construction are not seen. The store password opens the file, and each private key entry
 * then needs its own password.
 */
package kh.gov.camdx.camdigikey.client.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.springframework.core.io.ClassPathResource;

public class KeystoreHelperImpl implements KeystoreHelper {
    private final String KEYSTORE_TYPE = "PKCS12";
    private final String PROVIDER = "BC";
    private final KeyStore keyStore;
    private final ClassPathResource keyStoreResource;
    private final String password;

    public KeystoreHelperImpl(ClassPathResource keyStoreResource, String password) throws KeyStoreException, NoSuchProviderException, IOException, CertificateException, NoSuchAlgorithmException {
        this.keyStoreResource = keyStoreResource;
        this.password = password;
        // Requesting the provider by name throws NoSuchProviderException unless a provider named
        // BC is registered before construction.
        keyStore = KeyStore.getInstance(KEYSTORE_TYPE, PROVIDER);
        try (InputStream inputStream = this.keyStoreResource.getInputStream()) {
            keyStore.load(inputStream, this.password.toCharArray());
        }
    }

    @Override
    public KeyStore.PrivateKeyEntry getPrivateKey(String keyName, String password)
            throws UnrecoverableEntryException,
            NoSuchAlgorithmException,
            KeyStoreException {

        // A missing alias yields null, which the cast lets through. An alias holding another entry
        // kind, such as a trusted certificate, makes the cast throw ClassCastException.
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyName, new KeyStore.PasswordProtection(password.toCharArray()));
    }

    @Override
    public Certificate getTrustedCertificate(String keyName) throws KeyStoreException {
        return keyStore.getCertificate(keyName);
    }
}
