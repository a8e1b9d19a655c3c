/*
 * IOException that carries an HTTP status code, which is also appended to its message.
 */
package unnamed;

import java.io.IOException;

public final class HttpException extends IOException {
    private static final long serialVersionUID = 1;
    public final int statusCode;

    public HttpException(int statusCode) {
        this("Http request failed", statusCode);
    }

    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpException(String message, int statusCode, Throwable cause) {
        // Example: HttpException(404) has the message "Http request failed, status code: 404".
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }
}
