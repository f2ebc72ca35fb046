package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A request run off the UI thread: subclasses do the work in execute(), callers call start() and
 * get the result in callback.refresh on the UI thread.
 */
public abstract class BaseTask {
    public RefreshCallback callback;

    public interface RefreshCallback {
        void refresh(Object result);
    }

    public abstract Object execute();

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object data = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.refresh(data);
                        }
                    }
                });
            }
        }).start();
    }
}
