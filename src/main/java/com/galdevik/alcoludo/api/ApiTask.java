/*
 * Background download of the task list into GameDatabase. doInBackground fetches and parses on a
 * worker thread and turns every failure into null. onPostExecute then runs on the main thread and
 * is the only place the database is touched.
 */
package com.galdevik.alcoludo.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galdevik.alcoludo.R;
import com.galdevik.alcoludo.data.GameDatabase;
import com.galdevik.alcoludo.game.BoardField;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the task list from the tasks server in the background and, when it gets a list of
 * tasks, replaces the tasks table with it. Otherwise the stored tasks stay.
 */
public class ApiTask extends AsyncTask<Void, Void, ArrayList<BoardField>> {

    private final String serverUrl;
    private final int timeoutMillis;

    public ApiTask(Context context, int timeoutSeconds) {
        this.serverUrl = context.getString(R.string.tasks_server_url);
        // Seconds become the milliseconds HttpURLConnection expects, e.g. 10 gives 10000. The same
        // value bounds connecting and each read.
        this.timeoutMillis = timeoutSeconds * 1000;
    }

    @Override
    protected ArrayList<BoardField> doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws on an HTTP error status, which ends up in the catch below like
            // a network failure. The finally disconnects whether or not reading succeeded.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }

            // The body must be a JSON array. An entry missing task or locale throws and discards
            // the whole list, while a missing code or taskAttribute becomes null.
            JSONArray tasksJson = new JSONArray(body.toString("UTF-8"));
            ArrayList<BoardField> tasks = new ArrayList<>(tasksJson.length());
            for (int i = 0; i < tasksJson.length(); i++) {
                JSONObject task = tasksJson.getJSONObject(i);
                tasks.add(new BoardField(task.getString("task"), task.getString("locale"),
                        task.optString("code", null), task.optString("taskAttribute", null)));
            }
            return tasks;
        } catch (Exception e) {
            Log.w("ApiTask", "Tasks not downloaded: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<BoardField> tasks) {
        // A failed download and a server answer of [] both end here.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        // The reset comes first, so the new list replaces the old rows rather than adding to them.
        GameDatabase.getInstance().resetTasksTable();
        GameDatabase.getInstance().insertTasks(tasks);
        Log.i("ApiTask", "Tasks in database: " + GameDatabase.getInstance().countAllTasks());
    }
}
