package com.ju.lib.datalayer.database.config;

import android.content.Context;

/**
 * Where JuOrm keeps its tables: the database file name in the app's database folder and its
 * schema version. debugged turns on logging of each statement.
 */
public class DatabaseConfig {

    public Context context;
    public String dbName;
    public boolean debugged = false;
    public int dbVersion = 1;

    public DatabaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }
}
