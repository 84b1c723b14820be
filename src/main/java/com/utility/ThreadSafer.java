package com.utility;

/**
 * Thread.sleep that keeps the thread's interrupt flag instead of throwing.
 */
public class ThreadSafer {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code up the stack can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
