/*
 * Contract for a player fed byte chunks tagged with a tick, with start, stop, pause, resume and
 * speed controls.
 */
package com.galnoTor;

import android.os.Handler;

public interface ISoundPlayer {
    public void Start();
    public void Stop();
    public void Pause();
    public void Resume();
    public void AddData(byte[] data, long tick);
    public void setHandler(Handler handler);
    public void setSpeed(float speed);
}
