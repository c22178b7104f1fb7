package kh.gov.camdx.camdigikey.client.exception;

/**
 * Exception to be thrown when decrypt payload is error.
 */
public class DecryptPayloadErrorException extends BaseException {

    public DecryptPayloadErrorException(String message) {
        super(message, ExceptionCode.DECRYPT_PAYLOAD_ERROR);
    }

    public DecryptPayloadErrorException(String message, Throwable cause) {
        super(message, cause, ExceptionCode.DECRYPT_PAYLOAD_ERROR);
    }
}
