/*
 * Provides the certificate whose key checks SSO tokens. A stored certificate whose valid date is
 * still ahead is returned as it is. Otherwise one is fetched from the server, checked link by link
 * up to the trusted CA in the key store, and stored with its expiry as the valid date. Fetching,
 * the chain checks and storing run in that order, so nothing is stored unless every link passes.
 */
package kh.gov.camdx.camdigikey.client.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.net.ssl.SSLException;

import kh.gov.camdx.camdigikey.client.configuration.CamDigiKeyConfiguration;
import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.exception.InvalidCertificateChainException;
import kh.gov.camdx.camdigikey.client.keystore.KeystoreHelper;
import kh.gov.camdx.camdigikey.client.model.SignerCertificate;
import kh.gov.camdx.camdigikey.client.repository.SignerCertificateRepository;
import kh.gov.camdx.camdigikey.client.service.SignerCertificateService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * SignerCertificateService implementation: keeps the SSO server's signer certificate until its
 * valid date passes, and takes a new one only when its chain leads to the trusted CA certificate.
 */
@Service
@RequiredArgsConstructor
public class SignerCertificateServiceImpl implements SignerCertificateService {

    private final CamDigiKeyConfiguration camDigiKeyConfiguration;
    private final WebClientFactory webClientFactory;
    private final KeystoreHelper keystoreHelper;
    private final SignerCertificateRepository signerCertificateRepository;
    private final ObjectMapper objectMapper;

    /**
     * @see SignerCertificateService#signerCertificate()
     */
    @Override
    @SuppressWarnings("unchecked")
    public X509Certificate signerCertificate() throws JsonProcessingException, NoSuchAlgorithmException, KeyStoreException, CertificateException, SSLException, UnrecoverableEntryException, InvalidNameException, InvalidCertificateChainException {
        // A stored row is decoded and returned without repeating the chain checks, so its valid
        // date alone decides whether it is reused.
        SignerCertificate stored = signerCertificateRepository.getFirstSignerCertificateByValidDateAfter(new Timestamp(System.currentTimeMillis()));
        if (stored != null) {
            return certificate(stored.getCertificate());
        }

        HashMap<String, Object> answer = objectMapper.readValue(webClientFactory.getWebClient(camDigiKeyConfiguration.getBaseUrl())
                .get()
                .uri("/signer-certificate")
                .retrieve()
                .bodyToMono(String.class)
                .block(), HashMap.class);
        String encodedCertificate = (String) answer.get("certificate");
        // The loop below needs the chain ordered from the signer's issuer upward, each entry
        // standard Base64 DER text like the certificate.
        List<String> chain = (List<String>) answer.get("certificateChain");

        X509Certificate certificate = certificate(encodedCertificate);
        X509Certificate issued = certificate;
        // With the chain [intermediate], the signer is checked against the intermediate and then
        // the intermediate against the trusted CA after the loop; with an empty chain the signer
        // is checked against the CA directly.
        for (String encodedIssuer : chain) {
            X509Certificate issuer = certificate(encodedIssuer);
            checkIssuer(issued, issuer);
            issued = issuer;
        }
        checkIssuer(issued, (X509Certificate) keystoreHelper.getTrustedCertificate(camDigiKeyConfiguration.getTrustedCertificateAlias()));

        SignerCertificate signerCertificate = new SignerCertificate();
        signerCertificate.setCertificate(encodedCertificate);
        // The chain is stored as one comma-joined string, and an empty chain as an empty string.
        signerCertificate.setCertificateChain(String.join(",", chain));
        // The certificate's notAfter becomes the valid date, so the first call after that instant
        // fetches again.
        signerCertificate.setValidDate(new Timestamp(certificate.getNotAfter().getTime()));
        signerCertificateRepository.save(signerCertificate);

        return certificate;
    }

    private X509Certificate certificate(String encoded) throws CertificateException {
        // Plain Base64, not URL-safe, is decoded here, and the bytes are parsed as a single X.509
        // certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)));
    }

    private void checkIssuer(X509Certificate certificate, X509Certificate issuer) throws InvalidNameException, InvalidCertificateChainException {
        // The names are compared as LDAP names rather than raw strings, and a mismatch is reported
        // before any signature work.
        if (!new LdapName(certificate.getIssuerX500Principal().getName())
                .equals(new LdapName(issuer.getSubjectX500Principal().getName()))) {
            throw new InvalidCertificateChainException("Certificate " + certificate.getSubjectX500Principal() + " is not issued by " + issuer.getSubjectX500Principal());
        }
        try {
            // A matching name is not enough: the certificate must also verify under the issuer's
            // public key.
            certificate.verify(issuer.getPublicKey());
        } catch (GeneralSecurityException e) {
            throw new InvalidCertificateChainException("Certificate " + certificate.getSubjectX500Principal() + " is not signed by its issuer", e);
        }
    }
}
