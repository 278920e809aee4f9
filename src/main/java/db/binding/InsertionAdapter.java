/*
 * Base for Room insert helpers built on a shared compiled statement: subclasses fill in bind, and
 * each insert method acquires the statement, binds, executes and releases it in finally so it is
 * returned even when binding or executing throws.
 */
package db.binding;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertionAdapter<T> extends SharedSQLiteStatement {
    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    public final void insert(T obj) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, obj);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }

    public final long insertAndReturnId(T obj) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, obj);
            return statement.executeInsert();
        } finally {
            release(statement);
        }
    }

    public final void insert(Iterable<? extends T> objects) {
        // One statement is rebound and executed per element; an empty iterable executes nothing.
        SupportSQLiteStatement statement = acquire();
        try {
            for (T obj : objects) {
                bind(statement, obj);
                statement.executeInsert();
            }
        } finally {
            release(statement);
        }
    }

    protected abstract void bind(SupportSQLiteStatement statement, T obj);
}
