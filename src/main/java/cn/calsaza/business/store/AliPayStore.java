package cn.calsaza.business.store;

/**
 * The store of Alipay, registered by the module homes.
 */
public class AliPayStore extends Store {
}
