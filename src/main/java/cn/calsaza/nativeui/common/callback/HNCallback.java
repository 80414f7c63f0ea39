/*
 * Reports an outcome as either a success value of type T or an error of type E.
 */
package cn.calsaza.nativeui.common.callback;

public interface HNCallback<T, E> {
    void onSuccess(T t);

    void onFail(E e);
}
