package cn.calsaza.business.store;

/**
 * The store of the Umeng share service, registered by the module homes.
 */
public class UMengStore extends Store {
}
