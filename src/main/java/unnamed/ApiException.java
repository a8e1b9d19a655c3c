package unnamed;

/** A request refused before it is sent: code tells which check failed, the message is shown to the user. */
public class ApiException extends RuntimeException {
    private final int code;
    private final String errorMsg;

    public ApiException(int code, String errorMsg) {
        super(errorMsg);
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() { return code; }
    public String getErrorMsg() { return errorMsg; }
    public String getErrorMessage() { return errorMsg; }
}
