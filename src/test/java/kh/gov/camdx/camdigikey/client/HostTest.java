package kh.gov.camdx.camdigikey.client;

import com.sun.net.httpserver.HttpsServer;

import java.util.Properties;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import sso.StubSsoServer;

/**
 * Joins the library as a host does (scan, settings, payload key row in data.sql), against the
 * stand-in SSO server that it starts once on a free port.
 */
@SpringBootTest
public abstract class HostTest {

    static final HttpsServer SSO = startSso("stub-signer.p12");

    @SpringBootApplication
    static class Host {
    }

    @DynamicPropertySource
    static void sso(DynamicPropertyRegistry registry) {
        registry.add("sso.base-url", () -> baseUrl(SSO));
    }

    static String baseUrl(HttpsServer server) {
        return "https://localhost:" + server.getAddress().getPort();
    }

    static HttpsServer startSso(String signerKeyStore) {
        try {
            Properties settings = StubSsoServer.settings();
            settings.setProperty("port", "0");
            settings.setProperty("signer-key-store", signerKeyStore);
            return StubSsoServer.start(settings);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
