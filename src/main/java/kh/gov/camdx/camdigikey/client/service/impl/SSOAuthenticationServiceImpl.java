/*
 * Talks to the SSO server for the client. Each operation builds a request map, posts it wrapped
 * through exchange, unwraps the answer and checks every token in it with validateJwt. Operations
 * that take a token check it first, so a token without the signer certificate's signature is
 * refused before any request is sent. validateJwt gets the signer certificate from
 * SignerCertificateService on each call, so all token checks share that service's stored
 * certificate. Checked security and I/O failures surface as IllegalStateException, except in
 * logoutAccessToken, which raises DecryptPayloadErrorException for a failed unwrap.
 */
package kh.gov.camdx.camdigikey.client.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;

import kh.gov.camdx.camdigikey.client.configuration.CamDigiKeyConfiguration;
import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.crypto.SignatureHelper;
import kh.gov.camdx.camdigikey.client.crypto.impl.SignatureHelperImpl;
import kh.gov.camdx.camdigikey.client.exception.DecryptPayloadErrorException;
import kh.gov.camdx.camdigikey.client.exception.InvalidTokenSignatureException;
import kh.gov.camdx.camdigikey.client.service.SSOAuthenticationService;
import kh.gov.camdx.camdigikey.client.service.SignerCertificateService;
import kh.gov.camdx.camdigikey.client.wrapper.RequestResponseWrapper;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * SSOAuthenticationService implementation. Each call sends a wrapped request to the SSO server and
 * unwraps its answer; every token that it is given or receives must carry the signer certificate's
 * signature.
 */
@Service
@RequiredArgsConstructor
public class SSOAuthenticationServiceImpl implements SSOAuthenticationService {

    /**
     * Answer keys whose values checkTokens verifies; any other key passes through unchecked.
     */
    private static final String[] TOKEN_NAMES = {"accessToken", "refreshToken", "loginToken", "accountToken"};

    private final CamDigiKeyConfiguration camDigiKeyConfiguration;
    private final WebClientFactory webClientFactory;
    private final RequestResponseWrapper requestResponseWrapper;
    private final SignerCertificateService signerCertificateService;
    private final ObjectMapper objectMapper;

    /**
     * @see SSOAuthenticationService#validateJwt(String)
     */
    @Override
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> validateJwt(String jwt) {
        try {
            // A token is header.payload.signature; fewer than three parts, a null token or bad
            // Base64 all end in the catch below and yield null.
            String[] parts = jwt.split("\\.");
            SignatureHelper signatureHelper = new SignatureHelperImpl(signerCertificateService.signerCertificate().getPublicKey());
            // The signature covers the text of the first two parts joined by their dot, for
            // example h.p for the token h.p.s, and is itself URL-safe Base64.
            if (signatureHelper.validateSignature((parts[0] + "." + parts[1]).getBytes(), Base64.getUrlDecoder().decode(parts[2]))) {
                // Claims are returned only after a valid signature, decoded from the payload's
                // URL-safe Base64 JSON into a map.
                return objectMapper.readValue(Base64.getUrlDecoder().decode(parts[1]), HashMap.class);
            }
        } catch (Exception e) {
            // a token that cannot be read or checked fails like one with a wrong signature
        }
        return null;
    }

    /**
     * @see SSOAuthenticationService#getOrganizationAccessToken()
     */
    @Override
    public HashMap<String, Object> getOrganizationAccessToken() throws InvalidTokenSignatureException {
        return call("/organization/token", request("clientId", camDigiKeyConfiguration.getClientId()));
    }

    /**
     * @see SSOAuthenticationService#getLoginToken()
     */
    @Override
    public HashMap<String, Object> getLoginToken() throws InvalidTokenSignatureException {
        return call("/login/token", request("clientId", camDigiKeyConfiguration.getClientId()));
    }

    /**
     * @see SSOAuthenticationService#getUserAccessToken(String)
     */
    @Override
    public HashMap<String, Object> getUserAccessToken(String authorizationCode) throws InvalidTokenSignatureException, UnsupportedEncodingException {
        // The code is URL-decoded before it is sent, so a%2Bb goes out as a+b and a bare plus sign
        // becomes a space.
        return call("/user/token", request("code", URLDecoder.decode(authorizationCode, "UTF-8")));
    }

    /**
     * @see SSOAuthenticationService#getUserInfo(String)
     */
    @Override
    public HashMap<String, Object> getUserInfo(String accessToken) throws InvalidTokenSignatureException {
        // Checked locally first, so a token with a wrong signature never reaches the server.
        checkToken(accessToken);
        return call("/user/info", request("accessToken", accessToken));
    }

    /**
     * @see SSOAuthenticationService#refreshUserAccessToken(String)
     */
    @Override
    public HashMap<String, Object> refreshUserAccessToken(String refreshToken) throws InvalidTokenSignatureException {
        checkToken(refreshToken);
        return call("/user/refresh", request("refreshToken", refreshToken));
    }

    /**
     * @see SSOAuthenticationService#getAccessTokenStatus(String)
     */
    @Override
    public HashMap<String, Object> getAccessTokenStatus(String accessToken) throws InvalidTokenSignatureException {
        checkToken(accessToken);
        return call("/token/status", request("accessToken", accessToken));
    }

    /**
     * @see SSOAuthenticationService#logoutAccessToken(String)
     */
    @Override
    public HashMap<String, Object> logoutAccessToken(String accessToken) throws DecryptPayloadErrorException, InvalidTokenSignatureException {
        checkToken(accessToken);
        // Uses exchange and unwrapping directly instead of call, so a failed decryption is
        // reported as DecryptPayloadErrorException rather than IllegalStateException.
        HashMap<String, Object> response = exchange("/logout", request("accessToken", accessToken));
        try {
            return checkTokens(requestResponseWrapper.unwrapResponse(response));
        } catch (GeneralSecurityException | IOException e) {
            throw new DecryptPayloadErrorException("The logout answer cannot be decrypted", e);
        }
    }

    /**
     * @see SSOAuthenticationService#lookupUserProfile(String, String)
     */
    @Override
    public HashMap<String, Object> lookupUserProfile(String organizationAccessToken, String userID) throws InvalidTokenSignatureException {
        checkToken(organizationAccessToken);
        HashMap<String, Object> request = request("accessToken", organizationAccessToken);
        // The profile request is the only one here with two entries: the organization token and
        // the user id.
        request.put("userId", userID);
        return call("/user/profile", request);
    }

    /**
     * @see SSOAuthenticationService#verifyAccountToken(String)
     */
    @Override
    public HashMap<String, Object> verifyAccountToken(String token) throws InvalidTokenSignatureException {
        checkToken(token);
        return call("/account/verify", request("accountToken", token));
    }

    /**
     * Builds a new mutable map each time, so callers such as lookupUserProfile can add entries to
     * it.
     */
    private static HashMap<String, Object> request(String name, Object value) {
        HashMap<String, Object> request = new HashMap<>();
        request.put(name, value);
        return request;
    }

    /** Sends a wrapped request and unwraps the answer, whose tokens are checked. */
    private HashMap<String, Object> call(String uri, HashMap<String, Object> request) throws InvalidTokenSignatureException {
        // Unwrap failures become an unchecked IllegalStateException; a null unwrapped answer
        // passes through checkTokens and reaches the caller as null.
        HashMap<String, Object> response = exchange(uri, request);
        try {
            return checkTokens(requestResponseWrapper.unwrapResponse(response));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> exchange(String uri, HashMap<String, Object> request) {
        try {
            // Posts the wrapped map and blocks until the answer map arrives; checked security and
            // I/O failures in this step are rethrown unchecked.
            return webClientFactory.getWebClient(camDigiKeyConfiguration.getBaseUrl())
                    .post()
                    .uri(uri)
                    .bodyValue(requestResponseWrapper.wrapRequest(request))
                    .retrieve()
                    .bodyToMono(HashMap.class)
                    .block();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For an answer holding accessToken and refreshToken, both are validated and the absent
     * loginToken and accountToken are skipped; the first bad token throws.
     */
    private HashMap<String, Object> checkTokens(HashMap<String, Object> answer) throws InvalidTokenSignatureException {
        if (answer != null) {
            for (String name : TOKEN_NAMES) {
                if (answer.get(name) != null) {
                    checkToken((String) answer.get(name));
                }
            }
        }
        return answer;
    }

    private void checkToken(String token) throws InvalidTokenSignatureException {
        // validateJwt reports every failure as null, so any unreadable or wrongly signed token
        // ends in this one exception.
        if (validateJwt(token) == null) {
            throw new InvalidTokenSignatureException("The token does not carry the SSO server's signature");
        }
    }
}
