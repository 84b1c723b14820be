/*
 * Callback contract for receiving android.os.Message objects, with the same signature as
 * Handler.handleMessage.
 */
package com.utility;

import android.os.Message;

public interface IOnHandlerMessage {
    void handleMessage(Message msg);
}
