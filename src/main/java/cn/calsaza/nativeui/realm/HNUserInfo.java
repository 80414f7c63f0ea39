package cn.calsaza.nativeui.realm;

/**
 * The signed-in user, as stored by {@link cn.calsaza.function.util.AccountUtils}.
 */
public class HNUserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
