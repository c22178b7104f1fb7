package kh.gov.camdx.camdigikey.client.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.net.ssl.SSLException;

/**
 * Contract for refreshing the stored client domains and for checking whether a given domain is
 * among them. The refresh declares key store, TLS and JSON exceptions that callers must handle.
 */
public interface ClientDomainService {
    void refreshClientDomains() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException, SSLException, JsonProcessingException;

    boolean existsClientDomain(String domain);
}
