package cn.calsaza.business.store;

/**
 * What a screen registers under a key (BaseActivity.registerStore): the common type of the app's
 * stores.
 */
public abstract class Store {
}
