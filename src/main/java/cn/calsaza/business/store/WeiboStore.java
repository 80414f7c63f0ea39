package cn.calsaza.business.store;

/**
 * The store of Weibo sign-in, registered by the module homes.
 */
public class WeiboStore extends Store {
}
