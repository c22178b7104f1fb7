package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when the  access token type is invalid.
 */
public class InvalidAccessTokenTypeException extends BaseException {

    public InvalidAccessTokenTypeException(String message) {
        super(message, ExceptionCode.INVALID_ACCESS_TOKEN_TYPE);
    }

    public InvalidAccessTokenTypeException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.INVALID_ACCESS_TOKEN_TYPE);
    }
}
