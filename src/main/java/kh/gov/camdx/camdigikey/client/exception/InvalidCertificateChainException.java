package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when certificate chain is invalid.
 */
public class InvalidCertificateChainException extends BaseException {

    public InvalidCertificateChainException(String message) {
        super(message, ExceptionCode.INVALID_CERTIFICATE_CHAIN);
    }

    public InvalidCertificateChainException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.INVALID_CERTIFICATE_CHAIN);
    }
}
