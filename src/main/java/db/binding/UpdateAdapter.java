/*
 * Base for Room update or delete helpers: handle binds the value with the subclass's bind, runs
 * the shared statement and returns the affected row count, releasing the statement in finally.
 */
package db.binding;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class UpdateAdapter<T> extends SharedSQLiteStatement {
    public UpdateAdapter(RoomDatabase database) {
        super(database);
    }

    public final int handle(T value) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, value);
            return statement.executeUpdateDelete();
        } finally {
            release(statement);
        }
    }

    protected abstract void bind(SupportSQLiteStatement statement, T value);
}
