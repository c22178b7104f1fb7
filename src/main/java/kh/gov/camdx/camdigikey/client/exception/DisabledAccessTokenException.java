package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when access token is disabled.
 */
public class DisabledAccessTokenException extends BaseException {

    public DisabledAccessTokenException(String message) {
        super(message, ExceptionCode.DISABLED_ACCESS_TOKEN);
    }

    public DisabledAccessTokenException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.DISABLED_ACCESS_TOKEN);
    }
}
