/*
 * Keeps the game's state in one SQLite database: a players table with each player's field, name,
 * color, pawn type and stats, a one-row turn table, and a tasks table of board texts per locale.
 * The tasks table is filled from the bundled tasks.sql script when the database is first created.
 * initialize must run before any getInstance call. After that, the game updates player fields and
 * the turn through the shared instance and draws a per-locale task list with loadTasks.
 * resetTables clears players and turn but keeps tasks, while resetTasksTable empties tasks without
 * reloading the script.
 */
package com.galdevik.alcoludo.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.galdevik.alcoludo.game.BoardField;
import com.galdevik.alcoludo.game.PawnRenderer;
import com.galdevik.alcoludo.game.Player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GameDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper returned by getInstance; it stays null until initialize runs.
     */
    private static GameDatabase instance = null;
    /**
     * Kept so onCreate can open the tasks.sql asset and loadTasks can read the default shared
     * preferences.
     */
    private Context context;

    public GameDatabase(Context context){
        // Opens the file named "database" at schema version 1 with the default cursor factory.
        super(context, "database", null, 1);
        this.context = context;
    }

    public static GameDatabase getInstance(){
        return instance;
    }

    /**
     * Each call replaces the shared instance with a new helper for the given context.
     */
    public static void initialize(Context context){  // very important! must be called at the beginning
        instance = new GameDatabase(context);
    }

    /**
     * Runs the first time the database is opened while it does not yet exist. The tasks table is
     * seeded only here, so a failed asset load leaves it empty until insertTasks is used.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS players(id INTEGER PRIMARY KEY,field INTEGER,name TEXT,color TEXT,pawn TEXT,stats INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS turn(id INTEGER PRIMARY KEY,turn INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tasks(task TEXT,locale TEXT,code TEXT,taskAttribute TEXT)");
        loadTasksFromAssets(db);
    }

    /**
     * Recreates players and turn from scratch, which loses saved players and the turn. The tasks
     * table and its rows are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS players");
        db.execSQL("DROP TABLE IF EXISTS turn");

        db.execSQL("CREATE TABLE IF NOT EXISTS players(id INTEGER PRIMARY KEY,field INTEGER,name TEXT,color TEXT,pawn TEXT,stats INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS turn(id INTEGER PRIMARY KEY,turn INTEGER)");
    }

    /**
     * Executes tasks.sql one line at a time, so each line must hold exactly one complete SQL
     * statement. An IOException is printed and swallowed, and any lines that already ran stay in
     * place.
     */
    private void loadTasksFromAssets(SQLiteDatabase db) {
        AssetManager assetManager = context.getAssets();
        InputStream tasks;
        try {
            tasks = assetManager.open("tasks.sql");
            BufferedReader reader = new BufferedReader((new InputStreamReader(tasks)));
            while(reader.ready()){
                db.execSQL(reader.readLine());
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one BoardField per task row of the locale, countTasks(locale) times, starting at the
     * cursor's current row. When the cursor runs past the last row it jumps back to the first, so
     * after a full pass from the first row the cursor is on the first row again. countTasks is
     * queried again on each loop test.
     */
    private void readTasks(String locale, ArrayList<BoardField> tasksBuffer, Cursor tasksCursor) {
        for(int i = 0; i < countTasks(locale); i++){
            tasksBuffer.add(new BoardField(tasksCursor.getString(tasksCursor.getColumnIndex("task")), tasksCursor.getString(tasksCursor.getColumnIndex("locale")), tasksCursor.getString(tasksCursor.getColumnIndex("code")), tasksCursor.getString(tasksCursor.getColumnIndex("taskAttribute"))));
            if(!tasksCursor.moveToNext())
                tasksCursor.moveToFirst();
        }
    }

    private long countTasks(String locale){
        return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "tasks", "locale =? ", new String[]{locale});
    }

    /**
     * Returns the integer stored in columnName for the row of table whose id column equals id.
     */
    public int queryColumn(int id, String table, String columnName) {
        Cursor cursor = this.getReadableDatabase().query(table, new String[]{columnName}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
        }

        int value = cursor.getInt(cursor.getColumnIndex(columnName));

        cursor.close();

        return value;
    }

    /**
     * Sets the player's field both on the Player object and in its players row, matched by
     * player.getId(). field is the new absolute position, not an offset. Returns the number of
     * rows changed, which is 0 if the player was never inserted.
     */
    public int updatePlayerField(Player player, int field){
        ContentValues newValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        player.setField(field);
        newValues.put("field", field);
        return db.update("players", newValues, "id" +
                " = ?", new String[]{ String.valueOf(player.getId()) });
    }

    /**
     * Reads the name column of the players row with the given id.
     */
    public String getPlayerName(int id){
        String colToQuery[] = {"name"};

        Cursor cursor = this.getReadableDatabase().query("players", colToQuery, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
        }

        String name = cursor.getString(cursor.getColumnIndex("name"));

        cursor.close();

        return name;
    }

    /**
     * Builds the board's task list for a locale from one pass over all its tasks, plus a second
     * full pass when the first gives fewer than the gameLength preference (default 69). With 40
     * tasks the first pass gives 40, below 69, so a second pass brings it to 80. With 20 tasks the
     * result is 40. gameLength only sets the list's initial capacity and decides whether the
     * second pass runs.
     */
    public ArrayList<BoardField> loadTasks(String locale) {
        String tasksColumns[] = {"task", "locale", "code", "taskAttribute"};
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int gameLength = Integer.valueOf(sharedPrefs.getString("gameLength", "69"));
        ArrayList<BoardField> tasksBuffer = new ArrayList<>(gameLength);

        Cursor tasksCursor = this.getReadableDatabase().query("tasks", tasksColumns, "locale =? ",
                new String[]{ locale }, null, null, null, null);

        if (tasksCursor != null) {
            if (tasksCursor.moveToFirst()) {
                readTasks(locale, tasksBuffer, tasksCursor);
            }
            // A cursor with no rows skips the first pass, and the second adds nothing because
            // countTasks is then 0.
            if(tasksBuffer.size() < gameLength)
                readTasks(locale, tasksBuffer, tasksCursor);
            tasksCursor.close();
            System.out.println("Tasks count: " + tasksBuffer.size());
            return tasksBuffer;
        }
        else
            return null;
    }

    /**
     * Writes one players row from the player, takes the pawn type from the given renderer, then
     * closes the connection.
     */
    public void insertPlayer(Player player, PawnRenderer pawn) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", player.getId());
        values.put("name", player.getName());
        values.put("field", player.getField());
        values.put("color", player.getColor());
        values.put("stats", player.getStats());
        values.put("pawn", pawn.getPawnType());

        // Inserting Row
        db.insert("players", null, values);
        db.close(); // Closing database connection
    }

    /**
     * One ContentValues is reused, but every column is put again on each pass, so each insert
     * carries only the current task's values.
     */
    public void insertTasks(ArrayList<BoardField> tasks){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues taskValues = new ContentValues();

        for(int i = 0; i < tasks.size(); i++){
            taskValues.put("task", tasks.get(i).getTask());
            taskValues.put("locale", tasks.get(i).getLocale());
            taskValues.put("code", tasks.get(i).getCode());
            taskValues.put("taskAttribute", tasks.get(i).getTaskAttribute());
            db.insert("tasks", null, taskValues);
        }

        db.close(); // Closing database connection
    }

    /**
     * Rewrites the turn stored in row id 1 and returns the number of rows changed, which is 0
     * until insertTurn has added that row.
     */
    public int updateTurn(int turn) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();
        newValues.put("turn", turn);

        return db.update("turn", newValues, "id" +
                " = ?", new String[]{ String.valueOf(1) });
    }

    /**
     * Wipes players and turn by dropping and recreating them; tasks is not touched.
     */
    public void resetTables(){
        // Drop table
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS players");
        db.execSQL("DROP TABLE IF EXISTS turn");
        db.execSQL("CREATE TABLE IF NOT EXISTS players(id INTEGER PRIMARY KEY,field INTEGER,name TEXT,color TEXT,pawn TEXT,stats INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS turn(id INTEGER PRIMARY KEY,turn INTEGER)");
        db.close();
    }

    /**
     * Counts player rows by loading every row into a cursor.
     */
    public int getPlayerCount() {
        String countQuery = "SELECT  * FROM " + "players";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * With turn's INTEGER PRIMARY KEY left unset, SQLite assigns the next rowid. The first insert
     * into an empty table therefore gets id 1, the row that updateTurn rewrites.
     */
    public void insertTurn(int turn) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("turn", turn);

        // Inserting Row
        db.insert("turn", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Leaves an empty tasks table without rerunning tasks.sql, so it has to be refilled through
     * insertTasks. The DROP has no IF EXISTS, so it throws if tasks is missing.
     */
    public void resetTasksTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE tasks");
        db.execSQL("CREATE TABLE IF NOT EXISTS tasks(task TEXT,locale TEXT,code TEXT,taskAttribute TEXT)");
    }

    /**
     * Counts tasks across every locale, unlike countTasks, which filters by one locale.
     */
    public long countAllTasks(){
        return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "tasks");
    }
}
