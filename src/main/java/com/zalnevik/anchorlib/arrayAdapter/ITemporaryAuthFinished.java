/*
 * Reports the user code and anonymous flag from temporary authentication.
 */
package com.zalnevik.anchorlib.arrayAdapter;

public interface ITemporaryAuthFinished {
    void finished(String userCode, Boolean anonyLogin);
}
