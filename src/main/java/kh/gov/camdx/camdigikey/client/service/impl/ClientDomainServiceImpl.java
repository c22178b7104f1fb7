/*
 * Mirrors the SSO server's client domain list in the client_domain table and answers domain checks
 * from that table alone, without contacting the server.
 */
package kh.gov.camdx.camdigikey.client.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Arrays;

import javax.net.ssl.SSLException;

import kh.gov.camdx.camdigikey.client.configuration.CamDigiKeyConfiguration;
import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.model.ClientDomain;
import kh.gov.camdx.camdigikey.client.repository.ClientDomainRepository;
import kh.gov.camdx.camdigikey.client.service.ClientDomainService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ClientDomainService implementation: replaces the stored client domains with the SSO server's list.
 */
@Service
@RequiredArgsConstructor
public class ClientDomainServiceImpl implements ClientDomainService {

    private final CamDigiKeyConfiguration camDigiKeyConfiguration;
    private final WebClientFactory webClientFactory;
    private final ClientDomainRepository clientDomainRepository;
    private final ObjectMapper objectMapper;

    /**
     * @see ClientDomainService#refreshClientDomains()
     */
    @Override
    @Transactional
    public void refreshClientDomains() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException, SSLException, JsonProcessingException {
        // The list is fetched before anything is deleted, so a failed request leaves the stored
        // domains untouched.
        String body = webClientFactory.getWebClient(camDigiKeyConfiguration.getBaseUrl())
                .get()
                .uri("/client-domains")
                .retrieve()
                .bodyToMono(String.class)
                .block();

        // Every stored domain is removed and the server's JSON string array is saved as new rows;
        // an empty array leaves the table empty, and a domain listed twice becomes two rows.
        clientDomainRepository.deleteAll();
        clientDomainRepository.saveAll(Arrays.stream(objectMapper.readValue(body, String[].class)).map(domain -> {
            ClientDomain clientDomain = new ClientDomain();
            clientDomain.setDomain(domain);
            return clientDomain;
        }).toList());
    }

    /**
     * @see ClientDomainService#existsClientDomain(String)
     */
    @Override
    public boolean existsClientDomain(String domain) {
        // Reads only the stored rows, so a domain added on the server stays unknown here until the
        // next refresh.
        return clientDomainRepository.existsClientDomainByDomain(domain);
    }
}
