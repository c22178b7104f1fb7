/*
 * Exercises the organization sign-on and the signer certificate handling against the running SSO
 * server. One test follows an organization token through a profile lookup and an account token
 * check. One joins two tokens to show that a foreign signature is refused. One shows that a stored
 * signer certificate is reused until its valid date, and one starts a second server whose signer
 * chain does not reach the trusted CA.
 */
package kh.gov.camdx.camdigikey.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpsServer;

import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.HashMap;

import kh.gov.camdx.camdigikey.client.configuration.CamDigiKeyConfiguration;
import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.exception.InvalidCertificateChainException;
import kh.gov.camdx.camdigikey.client.exception.InvalidTokenSignatureException;
import kh.gov.camdx.camdigikey.client.keystore.KeystoreHelper;
import kh.gov.camdx.camdigikey.client.model.SignerCertificate;
import kh.gov.camdx.camdigikey.client.repository.SignerCertificateRepository;
import kh.gov.camdx.camdigikey.client.service.SSOAuthenticationService;
import kh.gov.camdx.camdigikey.client.service.SignerCertificateService;
import kh.gov.camdx.camdigikey.client.service.impl.SignerCertificateServiceImpl;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

class OrganizationSignOnTest extends HostTest {

    @Autowired
    SSOAuthenticationService sso;
    @Autowired
    SignerCertificateService signerCertificateService;
    @Autowired
    SignerCertificateRepository signerCertificateRepository;
    @Autowired
    WebClientFactory webClientFactory;
    @Autowired
    KeystoreHelper keystoreHelper;
    @Autowired
    ObjectMapper objectMapper;

    @Test
    void organizationLooksUpUsersAndVerifiesTheirAccountTokens() throws Exception {
        String organizationToken = (String) sso.getOrganizationAccessToken().get("accessToken");
        // The claims come back only because the signature checks out; the organization token names
        // the client as sub and has the type organization.
        assertThat(sso.validateJwt(organizationToken)).containsEntry("sub", "stub-client").containsEntry("type", "organization");

        HashMap<String, Object> profile = sso.lookupUserProfile(organizationToken, "alice");
        assertThat(profile).containsEntry("userId", "alice").containsEntry("name", "Alice Sok");
        assertThat(sso.verifyAccountToken((String) profile.get("accountToken")))
                .containsEntry("valid", true).containsEntry("userId", "alice");

        // An unknown user yields an error entry and no accountToken, the case on which the example
        // host stops.
        assertThat(sso.lookupUserProfile(organizationToken, "nobody"))
                .containsEntry("error", "unknown user nobody").doesNotContainKey("accountToken");
    }

    @Test
    void tokenWithAnotherTokensSignatureIsRefused() throws Exception {
        String token = (String) sso.getOrganizationAccessToken().get("accessToken");
        String other = (String) sso.getOrganizationAccessToken().get("accessToken");
        // Joins the first token's header and payload to the second token's signature, so the
        // signed text and the signature come from different tokens.
        String forged = token.substring(0, token.lastIndexOf('.')) + other.substring(other.lastIndexOf('.'));

        assertThat(sso.validateJwt(forged)).isNull();
        // lookupUserProfile checks the token before sending, so it throws before any request
        // reaches the server.
        assertThatThrownBy(() -> sso.lookupUserProfile(forged, "alice")).isInstanceOf(InvalidTokenSignatureException.class);
    }

    @Test
    @Transactional
    void signerCertificateIsStoredAndUsedUntilItsValidDate() throws Exception {
        // Emptying the table makes the service fetch, check and store a certificate.
        signerCertificateRepository.deleteAll();
        X509Certificate signer = signerCertificateService.signerCertificate();
        assertThat(signer.getSubjectX500Principal().getName()).isEqualTo("CN=Stub SSO Signer");
        // The stored valid date must equal the certificate's notAfter.
        assertThat(signerCertificateRepository.getFirstSignerCertificateByValidDateAfter(new Timestamp(System.currentTimeMillis())).getValidDate())
                .isEqualTo(new Timestamp(signer.getNotAfter().getTime()));

        signerCertificateRepository.deleteAll();
        // The CA certificate is stored as the signer, with an empty chain and a date a minute
        // ahead; getting it back shows that a valid stored row is returned without fetching or
        // chain checks.
        X509Certificate stored = (X509Certificate) keystoreHelper.getTrustedCertificate("ca");
        SignerCertificate signerCertificate = new SignerCertificate();
        signerCertificate.setCertificate(Base64.getEncoder().encodeToString(stored.getEncoded()));
        signerCertificate.setCertificateChain("");
        signerCertificate.setValidDate(new Timestamp(System.currentTimeMillis() + 60_000));
        signerCertificateRepository.save(signerCertificate);
        assertThat(signerCertificateService.signerCertificate()).isEqualTo(stored);
    }

    @Test
    void chainThatDoesNotLeadToTheTrustedCaIsRefused() {
        HttpsServer rogue = startSso("rogue-signer.p12");
        CamDigiKeyConfiguration rogueConfiguration = new CamDigiKeyConfiguration();
        rogueConfiguration.setBaseUrl(baseUrl(rogue));
        rogueConfiguration.setTrustedCertificateAlias("ca");
        // Built by hand so that it talks to the second server; a Mockito mock returns null for the
        // stored lookup, so the service always fetches.
        SignerCertificateService service = new SignerCertificateServiceImpl(rogueConfiguration, webClientFactory,
                keystoreHelper, mock(SignerCertificateRepository.class), objectMapper);

        // The second server's chain does not lead to the trusted CA, so a name or signature check
        // must fail.
        assertThatThrownBy(service::signerCertificate).isInstanceOf(InvalidCertificateChainException.class);
        rogue.stop(0);
    }
}
