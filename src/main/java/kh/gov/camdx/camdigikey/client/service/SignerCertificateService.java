package kh.gov.camdx.camdigikey.client.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.net.ssl.SSLException;

import kh.gov.camdx.camdigikey.client.exception.InvalidCertificateChainException;

/**
 * Declares one call that yields the signer's X509Certificate. Its exception list spans JSON
 * parsing, key store access, TLS, certificate parsing, distinguished-name parsing and a failed
 * certificate chain check, so callers must handle any of these.
 */
public interface SignerCertificateService {
    X509Certificate signerCertificate ()
            throws JsonProcessingException, NoSuchAlgorithmException, KeyStoreException, CertificateException, SSLException, UnrecoverableEntryException, InvalidNameException, InvalidCertificateChainException;
}
