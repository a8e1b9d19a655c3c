package unnamed;

public class ErrorCodeException extends BaseException {

    public ErrorCodeException(String errorMsg, int errorCode) {
        super(errorMsg, errorCode);
    }

    public ErrorCodeException(int errorCode) {
        super(errorCode);
    }

}
