package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when the  access token ID is empty.
 */
public class AccessTokenIdEmptyException extends BaseException {

    public AccessTokenIdEmptyException(String message) {
        super(message, ExceptionCode.ACCESS_TOKEN_ID_EMPTY);
    }

    public AccessTokenIdEmptyException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.ACCESS_TOKEN_ID_EMPTY);
    }
}
