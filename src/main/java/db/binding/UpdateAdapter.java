package db.binding;

import androidx.room.RoomDatabase;

import sqlite.WritableStatement;

public abstract class UpdateAdapter<T> extends SharedStatement {
    public UpdateAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Returns the number of rows changed. The shared statement is released even when binding or
     * execution throws.
     */
    public final int handle(T value) {
        WritableStatement statement = acquire();
        try {
            bind(statement, value);
            return statement.executeUpdateDelete();
        } finally {
            release(statement);
        }
    }

    protected abstract void bind(WritableStatement statement, T value);
}
