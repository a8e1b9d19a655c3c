package unnamed;

/**
 * One device command for BleController.sendCommandsAsync: the command code and its data bytes
 * (null for none).
 */
public final class CommandRequest {
    private final Integer code;
    private final byte[] data;

    public CommandRequest(Integer code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }
}
