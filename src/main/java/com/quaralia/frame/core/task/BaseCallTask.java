package com.quaralia.frame.core.task;

/**
 * A request that reports to a shared Callback2 with the request code it was made with.
 */
public abstract class BaseCallTask extends BaseTask {

    public interface Callback2 {
        void refresh(int what, Object result);
    }

    public BaseCallTask(final int what, final Callback2 callback2) {
        if (callback2 != null) {
            callback = new RefreshCallback() {
                @Override
                public void refresh(Object result) {
                    callback2.refresh(what, result);
                }
            };
        }
    }
}
