package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when the token signature is invalid.
 */
public class InvalidTokenSignatureException extends BaseException {

    public InvalidTokenSignatureException(String message) {
        super(message, ExceptionCode.INVALID_TOKEN_SIGNATURE);
    }

    public InvalidTokenSignatureException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.INVALID_TOKEN_SIGNATURE);
    }
}
