package cn.calsaza.business.store;

/**
 * The store of WeChat sign-in, registered by the module homes.
 */
public class WeChatStore extends Store {
}
