/*
 * Stores a SQL string and its positional arguments in typed arrays so the bindings can be replayed
 * onto a SupportSQLiteProgram through bindTo. Instances are recycled through a static pool: obtain
 * takes one with enough capacity or makes a new one, callers bind by 1-based index, and release
 * puts it back, keeping its bound values; close does nothing.
 */
package db.binding;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class SqliteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Idle queries keyed by capacity; putting a second query with an equal capacity replaces the
     * first. Guarded by synchronizing on the map itself.
     */
    static final TreeMap<Integer, SqliteQuery> pool = new TreeMap<>();
    private volatile String sql;
    private final int[] argTypes;
    int argCount;
    final int capacity;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    private SqliteQuery(int maxArgs) {
        this.capacity = maxArgs;
        // Argument indexes are 1-based as in SQLite, so each array has one extra slot and index 0
        // is skipped by bindTo.
        int size = maxArgs + 1;
        this.argTypes = new int[size];
        this.longArgs = new long[size];
        this.doubleArgs = new double[size];
        this.stringArgs = new String[size];
        this.blobArgs = new byte[size][];
    }

    // Once the pool holds more than 15 queries, drop the largest ones until 10 remain.
    private static void trimPool() {
        if (pool.size() > 15) {
            // For example 16 pooled queries give 6 removals, taken from the highest capacity down.
            int remaining = pool.size() - 10;
            Iterator<Integer> it = pool.descendingKeySet().iterator();
            while (true) {
                int next = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                it.next();
                it.remove();
                remaining = next;
            }
        }
    }

    public static SqliteQuery obtain(String sql, int maxCapacity) {
        synchronized (pool) {
            // Picks the smallest pooled query whose capacity is at least the request, so a request
            // for 3 can reuse one of capacity 5, which then reports 3 arguments.
            Map.Entry<Integer, SqliteQuery> entry = pool.ceilingEntry(Integer.valueOf(maxCapacity));
            if (entry != null) {
                pool.remove(entry.getKey());
                SqliteQuery query = entry.getValue();
                query.init(sql, maxCapacity);
                return query;
            }
        }
        // With no fit in the pool, a new query sized for exactly maxCapacity is built outside the
        // lock.
        SqliteQuery newQuery = new SqliteQuery(maxCapacity);
        newQuery.init(sql, maxCapacity);
        return newQuery;
    }

    public void release() {
        synchronized (pool) {
            pool.put(Integer.valueOf(this.capacity), this);
            trimPool();
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void bindLong(int argIndex, long value) {
        this.argTypes[argIndex] = 2;
        this.longArgs[argIndex] = value;
    }

    @Override
    public void bindBlob(int argIndex, byte[] value) {
        this.argTypes[argIndex] = 5;
        this.blobArgs[argIndex] = value;
    }

    @Override
    public void bindTo(SupportSQLiteProgram binder) {
        // Type codes are the ones the bind methods set: 1 null, 2 long, 3 double, 4 string, 5
        // blob; slots 1 to argCount are replayed in order.
        for (int argIndex = 1; argIndex <= this.argCount; argIndex++) {
            int type = this.argTypes[argIndex];
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type != 4) {
                            if (type == 5) {
                                binder.bindBlob(argIndex, this.blobArgs[argIndex]);
                            }
                        } else {
                            binder.bindString(argIndex, this.stringArgs[argIndex]);
                        }
                    } else {
                        binder.bindDouble(argIndex, this.doubleArgs[argIndex]);
                    }
                } else {
                    binder.bindLong(argIndex, this.longArgs[argIndex]);
                }
            } else {
                binder.bindNull(argIndex);
            }
        }
    }

    @Override 
    public String getSql() {
        return this.sql;
    }

    @Override
    public void bindNull(int position) {
        this.argTypes[position] = 1;
    }

    @Override
    public void bindString(int position, String value) {
        this.argTypes[position] = 4;
        this.stringArgs[position] = value;
    }

    /**
     * Every argument goes back to null and the strings and blobs are let go.
     */
    @Override
    public void clearBindings() {
        Arrays.fill(this.argTypes, 1);
        Arrays.fill(this.stringArgs, null);
        Arrays.fill(this.blobArgs, null);
    }

    public void copyFrom(SqliteQuery other) {
        // Copies slots 0 to other's argCount, so this query's capacity must be at least that count
        // or arraycopy throws.
        int size = other.getArgCount() + 1;
        System.arraycopy(other.argTypes, 0, this.argTypes, 0, size);
        System.arraycopy(other.longArgs, 0, this.longArgs, 0, size);
        System.arraycopy(other.stringArgs, 0, this.stringArgs, 0, size);
        System.arraycopy(other.blobArgs, 0, this.blobArgs, 0, size);
        System.arraycopy(other.doubleArgs, 0, this.doubleArgs, 0, size);
    }

    @Override
    public void bindDouble(int i, double d) {
        this.argTypes[i] = 3;
        this.doubleArgs[i] = d;
    }

    public int getArgCount() {
        return this.argCount;
    }

    void init(String sql, int i) {
        this.sql = sql;
        this.argCount = i;
    }
}
