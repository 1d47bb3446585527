package com.newland.mtype;

/**
 * Stand-in for the Newland SDK's ConnectionCloseEvent: how a reader connection ended, closed on
 * request (success) or lost (failed, with the cause).
 */
public class ConnectionCloseEvent {
    private Throwable exception;

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public Throwable getException() {
        return exception;
    }
}
