/*
 * Builds an Executor that posts work to the calling thread's Android Looper through a Handler,
 * returning null on threads without a looper.
 */
package async;

import android.os.Handler;
import android.os.Looper;

import app.log.LogFacade;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

class LooperExecutor
{
    static Executor createLooperExecutor()
    {
        Looper looper = Looper.myLooper();
        if (looper == null)
        {
            LogFacade.warn(LooperExecutor.class.getSimpleName(), "Executor couldn't be acquired for thread without looper.");
            return null;
        }

        final Handler handler = new Handler(looper);
        // The handler is bound now, so work runs on the looper of the thread that created the
        // executor, whichever thread calls execute.
        return runnable -> postOrThrow(handler, runnable);
    }

    private static void postOrThrow(Handler handler, Runnable runnable)
    {
        // Handler.post returns false when the looper is exiting; this becomes the Executor
        // rejection.
        if (!handler.post(runnable))
            throw new RejectedExecutionException();
    }
}
