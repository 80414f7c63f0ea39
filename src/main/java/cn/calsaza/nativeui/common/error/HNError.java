/*
 * An error with an integer code and a message, both fixed at construction.
 */
package cn.calsaza.nativeui.common.error;

public class HNError {
    private final int code;
    private final String msg;

    public HNError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int code() {
        return code;
    }

    public String msg() {
        return msg;
    }
}
