/*
 * Checks the library as a host sees it right after start-up: the client domains are already
 * stored, a wrapped request works against the server while altered answers unwrap to null, and the
 * key store yields the client key and the CA certificate.
 */
package kh.gov.camdx.camdigikey.client;

import static org.assertj.core.api.Assertions.assertThat;

import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.keystore.KeystoreHelper;
import kh.gov.camdx.camdigikey.client.service.ClientDomainService;
import kh.gov.camdx.camdigikey.client.wrapper.RequestResponseWrapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class LibraryStartTest extends HostTest {

    @Autowired
    ClientDomainService clientDomainService;
    @Autowired
    RequestResponseWrapper requestResponseWrapper;
    @Autowired
    WebClientFactory webClientFactory;
    @Autowired
    KeystoreHelper keystoreHelper;

    @Test
    void startUpRefreshStoresTheServersClientDomains() {
        // No refresh is called in this test, so these rows must already exist once the context has
        // started.
        assertThat(clientDomainService.existsClientDomain("portal.stub.example")).isTrue();
        assertThat(clientDomainService.existsClientDomain("app.stub.example")).isTrue();
        assertThat(clientDomainService.existsClientDomain("unknown.example")).isFalse();
    }

    @Test
    @SuppressWarnings("unchecked")
    void wrappedRequestIsAcceptedAndAlteredAnswersUnwrapToNull() throws Exception {
        // Posts by hand with the same wrapper the services use, so the answer map here is still
        // wrapped.
        HashMap<String, Object> answer = webClientFactory.getWebClient(baseUrl(SSO)).post().uri("/organization/token")
                .bodyValue(requestResponseWrapper.wrapRequest(new HashMap<>(Map.of("clientId", "stub-client"))))
                .retrieve().bodyToMono(HashMap.class).block();
        assertThat(requestResponseWrapper.unwrapResponse(answer)).containsKey("accessToken");

        String data = (String) answer.get("data");
        HashMap<String, Object> alteredData = new HashMap<>(answer);
        // The first character of data is swapped, A to B and anything else to A, which changes
        // data by exactly one character; the unwrapped result must then be null.
        alteredData.put("data", (data.charAt(0) == 'A' ? "B" : "A") + data.substring(1));
        assertThat(requestResponseWrapper.unwrapResponse(alteredData)).isNull();

        HashMap<String, Object> alteredSignature = new HashMap<>(answer);
        // Sixty-four zero bytes replace the signature, which must also unwrap to null.
        alteredSignature.put("signature", Base64.getEncoder().encodeToString(new byte[64]));
        assertThat(requestResponseWrapper.unwrapResponse(alteredSignature)).isNull();
    }

    @Test
    void keyStoreYieldsTheClientKeyAndTheTrustedCertificate() throws Exception {
        KeyStore.PrivateKeyEntry client = keystoreHelper.getPrivateKey("client", "stubpass");
        assertThat(client.getPrivateKey().getAlgorithm()).isEqualTo("RSA");
        // The CA's public key matches the second certificate in the client's chain, so the client
        // certificate is issued by the trusted CA.
        assertThat(keystoreHelper.getTrustedCertificate("ca").getPublicKey())
                .isEqualTo(client.getCertificateChain()[1].getPublicKey());
    }
}
