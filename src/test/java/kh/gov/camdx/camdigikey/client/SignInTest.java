/*
 * Exercises the SSO authentication service through a full sign-in. A login token from the service
 * is exchanged at the server's /authorize endpoint for an authorization code, which then yields an
 * access token and a refresh token. The first test follows those tokens through user info,
 * refresh, validation, status and logout, and checks that a used code is refused. The second
 * builds its own service around an AesHelper spy whose decrypt throws, so an answer that cannot be
 * unwrapped surfaces as an exception.
 */
package kh.gov.camdx.camdigikey.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.spy;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

import javax.crypto.BadPaddingException;

import kh.gov.camdx.camdigikey.client.configuration.CamDigiKeyConfiguration;
import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.crypto.AesHelper;
import kh.gov.camdx.camdigikey.client.crypto.HmacHelper;
import kh.gov.camdx.camdigikey.client.exception.DecryptPayloadErrorException;
import kh.gov.camdx.camdigikey.client.service.SSOAuthenticationService;
import kh.gov.camdx.camdigikey.client.service.SignerCertificateService;
import kh.gov.camdx.camdigikey.client.service.impl.SSOAuthenticationServiceImpl;
import kh.gov.camdx.camdigikey.client.wrapper.RequestResponseWrapperImpl;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SignInTest extends HostTest {

    @Autowired
    SSOAuthenticationService sso;
    @Autowired
    WebClientFactory webClientFactory;

    /** The person's step, done at the stand-in: a login token and a user ID yield an authorization code. */
    String authorizationCode(String userId) throws Exception {
        // The login token comes through the service, so /authorize receives a token the server
        // itself issued.
        String loginToken = (String) sso.getLoginToken().get("loginToken");
        // This call bypasses the service and its wrapper, and reads the code from a plain JSON
        // answer; block() waits for the reply.
        return (String) webClientFactory.getWebClient(baseUrl(SSO)).get()
                .uri("/authorize?loginToken={token}&userId={user}", loginToken, userId)
                .retrieve().bodyToMono(HashMap.class).block().get("code");
    }

    @Test
    void personSignsInRefreshesAndLogsOut() throws Exception {
        String code = authorizationCode("bob");
        HashMap<String, Object> tokens = sso.getUserAccessToken(code);
        assertThat(sso.getUserInfo((String) tokens.get("accessToken"))).containsEntry("userId", "bob").containsEntry("name", "Bob Chan");

        // Only the refresh token is sent here; the new access token must still carry the same
        // subject.
        String refreshed = (String) sso.refreshUserAccessToken((String) tokens.get("refreshToken")).get("accessToken");
        assertThat(sso.validateJwt(refreshed)).containsEntry("sub", "bob").containsEntry("type", "access");
        assertThat(sso.getAccessTokenStatus(refreshed)).containsEntry("status", "active");

        // After logout, the same token reports logged_out instead of active, and user info turns
        // into an error entry.
        assertThat(sso.logoutAccessToken(refreshed)).containsEntry("status", "logged_out");
        assertThat(sso.getAccessTokenStatus(refreshed)).containsEntry("status", "logged_out");
        assertThat(sso.getUserInfo(refreshed)).containsKey("error");

        // The code was spent at the first exchange, so reusing it yields an error entry rather
        // than an exception.
        assertThat(sso.getUserAccessToken(code)).containsEntry("error", "invalid authorization code");
    }

    @Test
    void logoutAnswerThatCannotBeDecryptedIsReported(@Autowired CamDigiKeyConfiguration configuration, @Autowired AesHelper aesHelper,
            @Autowired HmacHelper hmacHelper, @Autowired ObjectMapper objectMapper,
            @Autowired SignerCertificateService signerCertificateService) throws Exception {
        // The token is fetched through the autowired service, so only the logout call meets the
        // failing decrypt.
        String accessToken = (String) sso.getUserAccessToken(authorizationCode("alice")).get("accessToken");
        AesHelper failingDecryption = spy(aesHelper);
        doThrow(new BadPaddingException("wrong payload key")).when(failingDecryption).decrypt(any());
        // The implementation is built by hand so that the shared, autowired service keeps the real
        // AesHelper.
        SSOAuthenticationService service = new SSOAuthenticationServiceImpl(configuration, webClientFactory,
                new RequestResponseWrapperImpl(configuration, failingDecryption, objectMapper, hmacHelper),
                signerCertificateService, objectMapper);

        assertThatThrownBy(() -> service.logoutAccessToken(accessToken)).isInstanceOf(DecryptPayloadErrorException.class);
    }
}
