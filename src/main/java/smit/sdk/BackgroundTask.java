/*
 * Runs a piece of work once, on whichever thread calls run, and then reports back on the main
 * looper. run moves the state from startable to started and calls doInBackground. It then posts a
 * what=1 message, and the shared handler marks the task finished and calls onComplete with the
 * cancel flag.
 */
package smit.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask implements Runnable {

    /**
     * Starts as startable. Only the first caller of run wins the compare-and-set, and the state
     * ends as finished, so one task object runs at most once.
     */
    private AtomicInteger state = new AtomicInteger(TASK_STARTABLE);
    private Thread workerThread;
    private static MainHandler handler = new MainHandler(Looper.getMainLooper());
    private static final int TASK_STARTABLE = 1;
    private static final int TASK_STARTED = 2;
    private static final int TASK_FINISHED = 4;
    private static final int TASK_CANCELLED = 8;

    @Override
    public void run() {
        if (!state.compareAndSet(TASK_STARTABLE, TASK_STARTED)) {
            // 不可以执行
            return;
        }
        workerThread = Thread.currentThread();

        doInBackground();

        handler.obtainMessage(1, this).sendToTarget();
    }

    public abstract void doInBackground();

    public boolean isCancelled() {
        return state.get() == TASK_CANCELLED;
    }

    public abstract void onComplete(boolean canceled);

    public static void postToMain(Runnable task) {
        handler.post(task);
    }

    static class MainHandler extends Handler {

        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundTask task = (BackgroundTask) msg.obj;
            int msgId = msg.what;
            if (msgId == 1) {
                // This is read before the state is overwritten with finished, because isCancelled
                // compares against the current state.
                boolean cancelled = task.isCancelled();
                task.state.set(TASK_FINISHED);
                task.onComplete(cancelled);
            }
        }
    }
}
