/*
 * Lets a worker thread ask its owner whether to stop and report teardown done.
 */
package com.galnoTor;

public interface IWorkerParent
{
    public boolean isWorkerStopping();
    public void stopWorking();
    public void startWorking();
    public void uninitializingCompleted();
    public boolean checkUninializing();
}
