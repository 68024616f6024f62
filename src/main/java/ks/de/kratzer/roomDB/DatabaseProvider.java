/*
 * Holds one process-wide AppDatabase built by Room under the name "MyToDos". getInstance is
 * synchronized, so concurrent first calls build it once; the context passed to later calls is
 * ignored.
 */
package ks.de.kratzer.roomDB;

import android.content.Context;

import androidx.room.Room;

public class DatabaseProvider {
    private AppDatabase database;
    private static DatabaseProvider instance;

    private DatabaseProvider(Context context) {
        database = Room.databaseBuilder(context, AppDatabase.class, "MyToDos").build();
    }

    public static synchronized DatabaseProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseProvider(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

}
