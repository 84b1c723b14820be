package com.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that hands each message to a listener it holds weakly, so a pending
 * message does not keep the listener alive.
 */
public class WeakRefHandler extends Handler {
    private final WeakReference<IOnHandlerMessage> listener;

    public WeakRefHandler(IOnHandlerMessage listener) {
        // Always the main looper, so the listener runs on the UI thread whichever thread builds
        // the handler.
        super(Looper.getMainLooper());
        this.listener = new WeakReference<IOnHandlerMessage>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        IOnHandlerMessage target = listener.get();
        // A message that arrives after the listener has been collected is dropped.
        if (target != null)
            target.handleMessage(msg);
    }
}
