/*
 * Cuts stack trace arrays down to the frames that matter: commonSuffixLength counts matching
 * frames at the bottom of two traces, trimFrames uses that count to drop a child trace's frames
 * shared with its parent plus a leading skip count, and removeFrameworkFrames strips frames of the
 * tasks package from both ends of a slice.
 */
package async;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tasks.Async;

public class TraceUtils
{
    public static <T> int commonSuffixLength(T[] a, T[] b)
    {
        if (a == null || b == null)
            return 0;

        int aLen = a.length;
        int bLen = b.length;
        int min = Math.min(aLen, bLen);

        // Compares from the last element backwards; for [x,y,z] and [w,y,z] it stops at i = 2 and
        // returns 2.
        for (int i = 0; i < min; i++)
        {
            Object aObj = a[aLen - i - 1];
            Object bObj = b[bLen - i - 1];
            // null-safe equality check
            if (aObj != bObj && (aObj == null || bObj == null || !aObj.equals(bObj)))
                return i;
        }
        return min;
    }

    public static <T> List<T> trimFrames(T[] trace, T[] parent, int skipCount)
    {
        if (trace == null || parent == null)
            throw new IllegalArgumentException();

        int count = trace.length;

        int sharedCount = commonSuffixLength(trace, parent);
        // Example: length 10, 4 shared and skip 2 give subList(2, 6); when skip plus shared
        // exceeds the length the result is empty instead of an invalid range.
        if (count < sharedCount + skipCount)
            return Collections.emptyList();

        return Arrays.asList(trace).subList(skipCount, count - sharedCount);
    }

    public static List<StackTraceElement> removeFrameworkFrames(List<StackTraceElement> traceElements)
    {
        // The trailing dot keeps packages that merely begin with the same name from matching.
        String prefix = Async.class.getPackage().getName() + ".";

        boolean onlyFrameworkMethods = true;
        int leadingFwMethods = 0;
        int trailingFwMethods = 0;
        for (StackTraceElement element : traceElements)
        {
            if (element == null || element.getClassName() == null || !element.getClassName().startsWith(prefix))
            {
                onlyFrameworkMethods = false;
                // The trailing count restarts at each non-framework frame, so only the final run
                // counts; [F,a,F,b,F,F] keeps [a,F,b].
                trailingFwMethods = 0;
            }
            else
            {
                if (onlyFrameworkMethods)
                    leadingFwMethods++;
                trailingFwMethods++;
            }
        }

        if (onlyFrameworkMethods)
            return Collections.emptyList();
        else
            return traceElements.subList(leadingFwMethods, traceElements.size() - trailingFwMethods);
    }
}
