package kh.gov.camdx.camdigikey.client.exception;

import lombok.Getter;

/**
 * Base of the library's checked exceptions: each keeps the code of what failed.
 */
@Getter
public class BaseException extends Exception {

    private final ExceptionCode code;

    public BaseException(String message, ExceptionCode code) {
        super(message);
        this.code = code;
    }

    public BaseException(String message, Throwable cause, ExceptionCode code) {
        super(message, cause);
        this.code = code;
    }
}
