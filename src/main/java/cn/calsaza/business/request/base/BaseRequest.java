/*
 * A request that takes parameters of type T and reports its string result to a RequestCallBack.
 */
package cn.calsaza.business.request.base;

public abstract class BaseRequest<T> {
    public abstract void request(T params, RequestCallBack callBack);
}
