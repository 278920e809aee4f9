/*
 * Wraps an exception together with an AsyncStackTrace and replaces standard stack printing. The
 * output starts with a header line that names every class in the cause chain and ends with the
 * message of the last cause. It then prints the cause frames, deepest first, each trimmed against
 * the trace of the throwable above it and filtered through TraceUtils. It ends with the context's
 * own trace. Nested AsyncException causes hand printing down to the innermost wrapper.
 */
package com.zallevo.mobile.concurrent;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import async.AsyncStackTrace;
import async.TraceUtils;

public class AsyncException extends Exception {
    private final AsyncStackTrace traceContext;

    public AsyncException(Exception source, AsyncStackTrace traceContext) {
        super(source);
        this.traceContext = traceContext;
    }

    private void printContext(PrintWriter s) {
        // Only reached from printTrace after traceContext has been checked for null.
        this.traceContext.printTo(s);
    }

    private void printFullTrace(PrintWriter s) {
        printCauseChain(s);
        printTrace(s);
    }

    /**
     * With no context, this exception's own frames are printed untrimmed; with an AsyncException
     * cause, the cause prints instead, so only the innermost context appears.
     */
    private void printTrace(PrintWriter s) {
        if (this.traceContext == null) {
            printStackFrames(s, null, this);
            return;
        }

        if (getCause() instanceof AsyncException) {
            ((AsyncException) getCause()).printTrace(s);
            return;
        }
        printStackFrames(s, this.traceContext.getStackTrace(), getCause());

        printContext(s);
    }

    private void printCauseChain(PrintWriter s) {
        Throwable current = this;
        while (true) {
            s.print(current.getClass().getName() + ": ");
            final Throwable finalCurrent = current;
            // Stops at a null cause or a self-referencing cause. For example, an AsyncException
            // wrapping IOException("x") prints "com.zallevo.mobile.concurrent.AsyncException:
            // java.io.IOException: x".
            if (finalCurrent.getCause() != null && finalCurrent.getCause() != finalCurrent) {
                current = finalCurrent.getCause();
            } else {
                break;
            }
        }
        s.println(current.getMessage());
    }

    private void printStackFrames(PrintWriter s, StackTraceElement[] p, Throwable current) {
        if (current == null) {
            return;
        }

        // Recursing first prints the deepest cause before this one; each level passes its own
        // frames as p so the cause is trimmed against them.
        if (current.getCause() != current)
            printStackFrames(s, current.getStackTrace(), current.getCause());

        List<StackTraceElement> stackTrace;

        if (p == null) {
            stackTrace = Arrays.asList(current.getStackTrace());
        } else {
            stackTrace = TraceUtils.trimFrames(current.getStackTrace(), p, 0);
        }

        if (stackTrace != null) {
            stackTrace = TraceUtils.removeFrameworkFrames(stackTrace);

            for (StackTraceElement e : stackTrace) {
                if (e != null)
                    s.println("  at " + e.toString());
            }
        }

        s.println("---");
    }

    /**
     * Skips every consecutive AsyncException and returns the first other cause, which may be null.
     */
    public Exception getRootCause() {
        Exception current = this;

        do {
            current = (Exception) current.getCause();
        } while (current instanceof AsyncException);

        return current;
    }

    @Override
    public void printStackTrace(PrintStream s) {
        // Autoflush is off, so the finally flush makes sure everything buffered reaches the stream
        // even if printing throws.
        PrintWriter wrt = new PrintWriter(s, false);

        try {
            printFullTrace(wrt);
        } finally {
            wrt.flush();
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        printFullTrace(s);
    }
}
