/*
 * Keeps the client domain list current by calling ClientDomainService.refreshClientDomains once,
 * right after the bean is constructed, and again every day at midnight server time. Both paths run
 * the same refresh and then print a line to standard output. Any exception from the refresh
 * propagates instead of being caught, so the message is printed only on success.
 */
package kh.gov.camdx.camdigikey.client.schedule;

import com.fasterxml.jackson.core.JsonProcessingException;

import jakarta.annotation.PostConstruct;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.net.ssl.SSLException;

import kh.gov.camdx.camdigikey.client.service.ClientDomainService;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RefreshClientDomainSchedule {
    private final ClientDomainService clientDomainService;

    /**
     * Because this runs during bean initialisation, a failing refresh makes bean creation fail and
     * stops the application context from starting.
     */
    @PostConstruct
    public void postConstruct() throws JsonProcessingException, UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, SSLException {
        clientDomainService.refreshClientDomains();
        System.out.println("Initialize");
    }

    @Scheduled(cron = "0 0 0 * * ?")
    public void refreshClientDomain() throws JsonProcessingException, UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, SSLException {
        clientDomainService.refreshClientDomains();
        System.out.println("Refresh client domains");
    }

}
