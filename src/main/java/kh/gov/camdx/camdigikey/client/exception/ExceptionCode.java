/*
 * Names each failure kind that a BaseException carries, so callers can branch on the code rather
 * than the message.
 */
package kh.gov.camdx.camdigikey.client.exception;

/**
 * Codes of the library's exceptions.
 */
public enum ExceptionCode {
    ACCESS_TOKEN_ID_EMPTY,
    DECRYPT_PAYLOAD_ERROR,
    DISABLED_ACCESS_TOKEN,
    EXPIRED_ACCESS_TOKEN,
    INVALID_ACCESS_TOKEN_TYPE,
    INVALID_CERTIFICATE_CHAIN,
    INVALID_CLIENT_DOMAIN,
    INVALID_TOKEN_SIGNATURE
}
