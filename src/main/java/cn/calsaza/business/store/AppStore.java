package cn.calsaza.business.store;

/**
 * The store of the app configuration, registered by the module homes.
 */
public class AppStore extends Store {
}
