package cn.calsaza.nativeui.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly; messages for a collected owner are dropped.
 */
public abstract class HNWeakHandler<T> extends Handler {
    private WeakReference<T> owner;

    public HNWeakHandler(Looper looper, T owner) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    /** Messages go to this owner from now on, still held weakly. */
    public void setOwner(T owner) {
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = owner.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    protected abstract void handleMessage(T owner, Message msg);
}
