package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when the client domain is invalid.
 */
public class InvalidClientDomainException extends BaseException {

    public InvalidClientDomainException(String message) {
        super(message, ExceptionCode.INVALID_CLIENT_DOMAIN);
    }

    public InvalidClientDomainException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.INVALID_CLIENT_DOMAIN);
    }
}
