package kh.gov.camdx.camdigikey.client.service;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import kh.gov.camdx.camdigikey.client.exception.DecryptPayloadErrorException;
import kh.gov.camdx.camdigikey.client.exception.InvalidTokenSignatureException;

/**
 * Declares the client's sign-on operations, each returning its result as a HashMap of named values
 * rather than a typed object. All but validateJwt declare InvalidTokenSignatureException, so
 * callers must handle a rejected signature on every token exchange, profile lookup and status
 * check.
 */
public interface SSOAuthenticationService {
    /**
     * The only method here that declares no checked exception: it returns the claims of a token
     * that carries the signer certificate's signature, and null for any other.
     */
    HashMap<String, Object> validateJwt(String jwt);

    HashMap<String, Object> getOrganizationAccessToken() throws InvalidTokenSignatureException;

    HashMap<String, Object> getLoginToken() throws InvalidTokenSignatureException;

    HashMap<String, Object> getUserAccessToken(String authorizationCode) throws InvalidTokenSignatureException, UnsupportedEncodingException;

    HashMap<String, Object> getUserInfo(String accessToken) throws InvalidTokenSignatureException;

    HashMap<String, Object> refreshUserAccessToken(String refreshToken) throws InvalidTokenSignatureException;

    HashMap<String, Object> getAccessTokenStatus(String accessToken) throws InvalidTokenSignatureException;

    /**
     * Also declares DecryptPayloadErrorException, making this the only method here that can report
     * a payload decryption failure.
     */
    HashMap<String, Object> logoutAccessToken(String accessToken) throws DecryptPayloadErrorException, InvalidTokenSignatureException;

    HashMap<String, Object> lookupUserProfile(String organizationAccessToken, String userID) throws InvalidTokenSignatureException;

    HashMap<String, Object> verifyAccountToken(String token) throws InvalidTokenSignatureException;
}
