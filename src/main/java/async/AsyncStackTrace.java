/*
 * Records where asynchronous work was scheduled so that one stack trace can be stitched together
 * across thread hops. capture snapshots the current stack together with the thread's current
 * Frame. attach, run when the scheduled work starts, pushes a Frame onto a per-thread chain and
 * returns the previous head, which must be handed to restore on the same thread when the work
 * ends. getAsyncStackTraces walks from a trace to the trace that scheduled it, trimming shared
 * frames at each step, and printTo and toString join the slices. Every static operation does
 * nothing while the static enabled flag is false.
 */
package async;

import app.log.LogFacade;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AsyncStackTrace
{
    /**
     * One entry of a thread's attach chain: the trace that was attached, the stack at the moment
     * of attaching, and the frame that was current before it.
     */
    public static class Frame
    {
        private final AsyncStackTrace asyncStackTrace;
        private final Throwable throwable;
        private final Frame parent;

        private Frame(AsyncStackTrace asyncStackTrace, Throwable throwable, Frame parent)
        {
            this.asyncStackTrace = asyncStackTrace;
            this.throwable = throwable;
            this.parent = parent;
        }
    }

    private static final String TAG = AsyncStackTrace.class.getSimpleName();

    private final Throwable throwable;
    private final int skipCount;
    private final Frame parent;

    private static boolean enabled = false;
    /**
     * Head of each thread's attach chain; capture stores it as the parent, so a trace captured
     * inside attached work links back to the trace that scheduled that work.
     */
    private static ThreadLocal<Frame> currentFrame = new ThreadLocal<>();

    private AsyncStackTrace(Throwable throwable, int skipCount, Frame parent)
    {
        this.throwable = throwable;
        this.skipCount = skipCount;
        this.parent = parent;
    }

    // skipCount: number of leading frames to omit (one more is added for this method's own frame)
    public static AsyncStackTrace capture(int skipCount)
    {
        if (!enabled)
            return null;
        return create(new Throwable(), skipCount + 1);
    }

    private static AsyncStackTrace create(Throwable throwable, int skipCount)
    {
        return new AsyncStackTrace(throwable, skipCount, currentFrame.get());
    }

    public static Frame attach(AsyncStackTrace asyncStackTrace)
    {
        if (!enabled)
            return null;

        // This stack is taken where the work runs; getAsyncStackTraces compares it with a child
        // trace to cut off the outer frames both share.
        Throwable throwable = new Throwable();
        Frame oldFrame = currentFrame.get();
        currentFrame.set(new Frame(asyncStackTrace, throwable, oldFrame));
        // The returned frame must be passed to restore on this thread once the attached work
        // finishes.
        return oldFrame;
    }

    public static void restore(Frame oldFrame)
    {
        if (!enabled)
            return;

        Frame frame = currentFrame.get();
        if (frame == null)
        {
            LogFacade.error(TAG, "Tried to restore async stack on wrong thread where no stack was saved.");
            return;
        }

        // justPopped stays true only when the top frame's parent is already oldFrame, meaning
        // attach and restore calls are balanced; for a chain C→B→A restored to A, the loop steps
        // from C to B, clears justPopped and a missed frame is logged.
        boolean justPopped = true;
        for (; frame != null && frame.parent != oldFrame; frame = frame.parent)
            justPopped = false;

        // Reaching the end without meeting oldFrame means the frame came from another thread, so
        // the thread's chain is left unchanged.
        if (frame == null)
        {
            LogFacade.error(TAG, "Tried to restore async stack on wrong thread.");
            return;
        }

        if (!justPopped)
            LogFacade.error(TAG, "Missed restoring async stack frame.");

        // Resetting to oldFrame also discards any frames above it that were never restored.
        currentFrame.set(oldFrame);
    }

    public StackTraceElement[] getStackTrace()
    {
        return throwable.getStackTrace();
    }

    /**
     * Slices come out innermost first: the trace itself, then the trace that scheduled the work it
     * was captured in, and so on until a trace captured with no current frame.
     */
    public List<List<StackTraceElement>> getAsyncStackTraces()
    {
        List<List<StackTraceElement>> traces = new ArrayList<>();
        AsyncStackTrace asyncStackTrace = this;
        while (true)
        {
            List<StackTraceElement> traceSlice;
            if (asyncStackTrace.parent == null)
            {
                StackTraceElement[] stackTrace = asyncStackTrace.throwable.getStackTrace();
                // A skip count longer than the stack drops the slice rather than letting subList
                // throw.
                if (asyncStackTrace.skipCount > stackTrace.length)
                    traceSlice = null;
                else
                    traceSlice = Arrays.asList(stackTrace).subList(asyncStackTrace.skipCount, stackTrace.length);
            } else {
                // Frames this trace shares at its bottom with the attach-time stack belong to the
                // machinery that ran the work, so only the part above them, minus skipCount
                // leading frames, is kept.
                traceSlice = TraceUtils.trimFrames(
                        asyncStackTrace.throwable.getStackTrace(),
                        asyncStackTrace.parent.throwable.getStackTrace(),
                        asyncStackTrace.skipCount);
            }
            if (traceSlice != null)
                traces.add(traceSlice);

            if (asyncStackTrace.parent == null)
                break;
            asyncStackTrace = asyncStackTrace.parent.asyncStackTrace;
        }
        return traces;
    }

    public void printTo(PrintWriter pw)
    {
        boolean isFirst = true;
        for (List<StackTraceElement> traceElements : getAsyncStackTraces())
        {
            if (traceElements == null)
                continue;
            traceElements = TraceUtils.removeFrameworkFrames(traceElements);
            if (isFirst)
                isFirst = false;
            else
                pw.println("  <~>");
            for (StackTraceElement element : traceElements)
            {
                if (element != null)
                    pw.println("  at " + element.toString());
            }
        }
    }

    @Override
    public String toString()
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printTo(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }
}
