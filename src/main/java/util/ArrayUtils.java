/*
 * Views an array as a fixed-size List through Arrays.asList.
 */
package util;

import java.util.Arrays;
import java.util.List;

class ArrayUtils
{
    static <T> List<T> asList(T[] b)
    {
        return Arrays.asList(b);
    }
}
