package cn.calsaza.business.store;

/**
 * The store of QQ sign-in, registered by the module homes.
 */
public class QQStore extends Store {
}
