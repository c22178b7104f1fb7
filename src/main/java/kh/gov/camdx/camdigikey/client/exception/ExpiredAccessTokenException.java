package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when access token is expired.
 */
public class ExpiredAccessTokenException extends BaseException {

    public ExpiredAccessTokenException(String message) {
        super(message, ExceptionCode.EXPIRED_ACCESS_TOKEN);
    }

    public ExpiredAccessTokenException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.EXPIRED_ACCESS_TOKEN);
    }
}
