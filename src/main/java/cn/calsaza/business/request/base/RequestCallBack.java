/*
 * Receives a request's result as one string; it has no method for failure.
 */
package cn.calsaza.business.request.base;

public interface RequestCallBack {
    void onSuccess(String result);
}
