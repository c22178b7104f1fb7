/*
 * Builds reactive HTTP clients that use mutual TLS. Each getWebClient call turns the stored
 * protocol list, client key with its certificate chain and trusted certificate into a Netty SSL
 * context, plugs it into a Reactor Netty client and wraps that in a WebClient bound to the given
 * base URL.
 */
package kh.gov.camdx.camdigikey.client.connection;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

import org.springframework.http.client.reactive.ClientHttpConnector;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;

/**
 * WebClientFactory implementation.
 */
public class WebClientFactoryImpl implements WebClientFactory {

    private String[] protocols;
    private KeyStore.PrivateKeyEntry privateKeyEntry;
    private X509Certificate trustCert;

    /**
     * @see WebClientFactory#getWebClient(String)
     */
    @Override
    public WebClient getWebClient(String baseUrl) throws SSLException {
        // The key manager presents the private key and its chain to the server, while the trust
        // manager accepts only server chains that validate against trustCert.
        SslContextBuilder sslContextBuilder = SslContextBuilder
                .forClient()
                .protocols(protocols)
                .trustManager(trustCert)
                .keyManager(privateKeyEntry.getPrivateKey(), (X509Certificate[]) privateKeyEntry.getCertificateChain());
        // A bad key or certificate makes this call fail with SSLException, before any request is
        // sent.
        SslContext sslContext = sslContextBuilder.build();
        HttpClient httpClient = HttpClient
                .create()
                .secure(sslContextSpec -> sslContextSpec
                        .sslContext(sslContext)
                );

        ClientHttpConnector clientHttpConnector = new ReactorClientHttpConnector(httpClient);

        // Relative URIs in later requests resolve against baseUrl.
        return WebClient
                .builder()
                .clientConnector(clientHttpConnector)
                .baseUrl(baseUrl)
                .build();
    }

    public WebClientFactoryImpl(String[] protocols, KeyStore.PrivateKeyEntry privateKeyEntry, X509Certificate trustCert) {
        this.protocols = protocols;
        this.privateKeyEntry = privateKeyEntry;
        this.trustCert = trustCert;
    }
}
