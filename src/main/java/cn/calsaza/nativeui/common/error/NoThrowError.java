package cn.calsaza.nativeui.common.error;

/**
 * An error that is reported to the callback instead of being thrown.
 */
public class NoThrowError extends HNError {
    public NoThrowError(int code, String msg) {
        super(code, msg);
    }
}
