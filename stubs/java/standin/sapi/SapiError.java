/*
 * Stand-in for the maker's SAPI server (not available here): an error the stand-in answers in the
 * SAPI envelope {"error":{"code","message","data"}} with an HTTP status.
 */
package standin.sapi;

class SapiError extends RuntimeException {

    final int httpStatus;
    final String code;
    final String data;

    SapiError(int httpStatus, String code, String message) {
        this(httpStatus, code, message, null);
    }

    SapiError(int httpStatus, String code, String message, String data) {
        super(message);
        this.httpStatus = httpStatus;
        this.code = code;
        this.data = data;
    }
}
