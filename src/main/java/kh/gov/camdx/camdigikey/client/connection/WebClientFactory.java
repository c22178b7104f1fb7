package kh.gov.camdx.camdigikey.client.connection;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.net.ssl.SSLException;

import org.springframework.web.reactive.function.client.WebClient;

/**
 * WebClient factory interface
 */
public interface WebClientFactory {
    /**
     * To get a <code>WebClient</code> with non blocking feature
     *
     * @param baseUrl base url
     * @return web client
     * @throws SSLException
     * @throws UnrecoverableEntryException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    WebClient getWebClient(String baseUrl) throws SSLException, UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException;
}
