package unnamed;

/** A request refused before it is sent: code tells which check failed, the detail is shown to the user. */
public class ResultException extends RuntimeException {
    private final int code;
    private final String detail;

    public ResultException(int code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    public int getCode() { return code; }
    public String getDetail() { return detail; }
    public String getMsg() { return detail; }
}
