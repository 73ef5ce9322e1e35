/*
 * Drives the app through its screens as a user would. Helpers start the menu, follow each
 * started-activity intent into a real activity, fill in the match setup and tap roll. Assertions
 * compare what the views show with what GameDatabase stored. The download tests run a separate
 * tasks server process and synchronise with the background download through AsyncTask's serial
 * executor.
 */
package com.galdevik.alcoludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galdevik.alcoludo.data.GameDatabase;
import com.galdevik.alcoludo.ui.activities.GameActivity;
import com.galdevik.alcoludo.ui.activities.GameConfActivity;
import com.galdevik.alcoludo.ui.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** New match, playing, continuing, the settings that shape a match, and the task download. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * Each call builds a fresh menu activity taken through create, start and resume.
     */
    static MainMenuActivity startMenu() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /** Starts the activity that from has just asked for, as Android would, and checks its class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Idles the main looper first, so click handlers that post their work have started the
        // next activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built with the captured intent, so extras the caller set, such as
        // whether a match is continued, reach onCreate.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static GameConfActivity openNewMatch() {
        MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.playBtn).performClick();
        return follow(menu, GameConfActivity.class);
    }

    /** Menu, Play, one row per name, start: the way a user opens a new match. */
    static GameActivity startMatch(String... names) {
        GameConfActivity conf = openNewMatch();
        NumberPicker picker = conf.findViewById(R.id.playerNum);
        // Calls the picker's listener directly, as a change from 2 to the number of names, so the
        // setup screen shows one row per name.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 2, names.length);
        ViewGroup rows = conf.findViewById(R.id.playersListLayout);
        for (int i = 0; i < names.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.playerName)).setText(names[i]);
        }
        conf.findViewById(R.id.gameBtn).performClick();
        return follow(conf, GameActivity.class);
    }

    /** Rolls once and returns the number the screen says was rolled. */
    static int roll(GameActivity game) {
        game.findViewById(R.id.rollBtn).performClick();
        String rolled = text(game, R.id.rollLabel);
        // The label ends with the rolled number, e.g. "... rolled 4" gives 4.
        return Integer.parseInt(rolled.substring(rolled.lastIndexOf(' ') + 1));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ViewGroup cell(GameActivity game, int field) {
        // Board children are added in field order, so child n is the cell of field n.
        return (ViewGroup) ((GridLayout) game.findViewById(R.id.board)).getChildAt(field);
    }

    static String cellText(GameActivity game, int field) {
        // Child 0 of a cell is its task label; any further children are pawn views.
        return ((TextView) cell(game, field).getChildAt(0)).getText().toString();
    }

    /** The first view under root, root included, that passes the test, or null. */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        // Searches depth first, children in order, and returns the first match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    static View withText(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    static int storedField(int player) {
        // Reads the field stored in the database, not the one on screen.
        return GameDatabase.getInstance().queryColumn(player, "players", "field");
    }

    /** Each cell holds its task and one pawn per player whose stored field it is. */
    static void assertPawnsOnStoredFields(GameActivity game, int players) {
        for (int field = 0; field < ((GridLayout) game.findViewById(R.id.board)).getChildCount(); field++) {
            int expected = 0;
            for (int player = 0; player < players; player++) {
                if (storedField(player) == field) expected++;
            }
            // One child of every cell is the task label, hence the minus one.
            assertEquals("pawns on field " + field, expected, cell(game, field).getChildCount() - 1);
        }
    }

    static void setPrefs(String gameLength, String diceNumber, String diceShape) {
        // commit writes synchronously, so the next activity started in the test sees the new
        // values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gameLength", gameLength).putString("diceNumber", diceNumber)
                .putString("diceShape", diceShape).commit();
    }

    @Test
    public void pickedColourColoursTheButtonText() {
        Button colorButton = openNewMatch().findViewById(R.id.player2).findViewById(R.id.colorBtn);
        colorButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The test clicks the swatch whose background colour equals the value asserted below. It
        // expects the button text to take that colour and the picker to close.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(withText(picker, "Pick a colour"));
        find(picker.getWindow().getDecorView(), v -> v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == 0xFFE53935).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0xFFE53935, colorButton.getCurrentTextColor());
        assertFalse(picker.isShowing());
    }

    @Test
    public void emptyNameShowsTheErrorAndStartsNoMatch() {
        GameConfActivity conf = openNewMatch();
        ((EditText) conf.findViewById(R.id.player1).findViewById(R.id.playerName)).setText("Ann");
        // Only the first row has a name, so this tap must show the error dialog and start nothing.
        conf.findViewById(R.id.gameBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(withText(ShadowDialog.getLatestDialog(), "Every player needs a name."));
        assertNull(shadowOf(conf).getNextStartedActivity());

        // The user mends the names and taps again: only what the rows now hold is stored.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) conf.findViewById(R.id.player1).findViewById(R.id.playerName)).setText("Anna");
        ((EditText) conf.findViewById(R.id.player2).findViewById(R.id.playerName)).setText("Bob");
        conf.findViewById(R.id.gameBtn).performClick();
        follow(conf, GameActivity.class);
        assertEquals(2, GameDatabase.getInstance().getPlayerCount());
        assertEquals("Anna", GameDatabase.getInstance().getPlayerName(0));
    }

    @Test
    public void newMatchStoresThePlayersAndShowsTasksAndPawnsOnStart() {
        GameActivity game = startMatch("Ann", "Bob", "Cid");

        assertEquals(3, GameDatabase.getInstance().getPlayerCount());
        assertEquals("Cid", GameDatabase.getInstance().getPlayerName(2));
        assertEquals(69, ((GridLayout) game.findViewById(R.id.board)).getChildCount());
        assertEquals("0. Take a sip.", cellText(game, 0));
        assertEquals("34. Take a break: drink water.", cellText(game, 34));
        assertEquals("35. Take a sip.", cellText(game, 35));
        // Field 0 holds the task label plus all three pawns, since every player starts there.
        assertEquals(4, cell(game, 0).getChildCount());
        assertEquals("Turn: Ann", text(game, R.id.turnLabel));
    }

    @Test
    public void rollsMoveThePlayersInTurnAndStoreTheTurn() {
        GameActivity game = startMatch("Ann", "Bob", "Cid");
        String[] names = {"Ann", "Bob", "Cid"};

        // Five rolls cycle through three players, so player turn % 3 moves each time. No player
        // rolls more than twice, for at most 12 fields, so nothing is clamped and before + rolled
        // holds.
        for (int turn = 0; turn < 5; turn++) {
            int before = storedField(turn % 3);
            int rolled = roll(game);

            assertTrue(rolled >= 1 && rolled <= 6);
            assertEquals(before + rolled, storedField(turn % 3));
            assertEquals(names[turn % 3] + " rolled " + rolled, text(game, R.id.rollLabel));
            assertEquals(String.valueOf(before + rolled), text(game, R.id.fieldLabel));
            assertTrue(cellText(game, before + rolled).endsWith(". " + text(game, R.id.taskLabel)));
            assertEquals("Turn: " + names[(turn + 1) % 3], text(game, R.id.turnLabel));
            // The stored turn equals the number of rolls so far, since each roll advances it by
            // one from 0.
            assertEquals(turn + 1, GameDatabase.getInstance().queryColumn(1, "turn", "turn"));
            assertPawnsOnStoredFields(game, 3);
        }
    }

    @Test
    public void continueReopensTheStoredMatch() {
        GameActivity game = startMatch("Ann", "Bob");
        // Three rolls with two players leave the turn at 3, so the second player moves next.
        roll(game);
        roll(game);
        roll(game);
        int annField = storedField(0);
        // Finishing the game activity keeps the stored match, which Continue then reopens with the
        // same fields and turn.
        game.finish();

        MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.continueBtn).performClick();
        GameActivity continued = follow(menu, GameActivity.class);

        assertEquals("Turn: Bob", text(continued, R.id.turnLabel));
        assertEquals(annField, storedField(0));
        assertPawnsOnStoredFields(continued, 2);
        roll(continued);
        assertEquals("Turn: Ann", text(continued, R.id.turnLabel));
    }

    @Test
    public void reachingTheLastFieldWinsAndClearsTheMatch() {
        // 30 fields and three twenty-sided dice: each roll is 3 to 60 and the last field is 29. A
        // player reaches it within ten rolls, so the 100 in the loop is only a bound.
        setPrefs("30", "3", "20");
        GameActivity game = startMatch("Ann", "Bob");

        for (int rolls = 0; rolls < 100 && game.findViewById(R.id.rollBtn).isEnabled(); rolls++) {
            roll(game);
        }

        assertFalse(game.findViewById(R.id.rollBtn).isEnabled());
        // The field reads 29 rather than the overshooting sum, because rollDice clamps the move.
        assertEquals("29", text(game, R.id.fieldLabel));
        assertTrue(text(game, R.id.turnLabel).endsWith(" wins!"));
        // resetTables cleared the match, so a new menu has nothing to continue.
        assertFalse(startMenu().findViewById(R.id.continueBtn).isEnabled());
    }

    @Test
    public void changedSettingsClearTheMatchAndShapeTheNextOne() {
        startMatch("Ann", "Bob");
        // The menu is started before the settings change; the assertion below expects that change
        // to remove the stored players.
        startMenu();
        setPrefs("100", "3", "20");
        assertEquals(0, GameDatabase.getInstance().getPlayerCount());

        GameActivity game = startMatch("Ann", "Bob");
        assertEquals(100, ((GridLayout) game.findViewById(R.id.board)).getChildCount());
        // 35 English tasks give loadTasks 70 entries; the board wraps round them.
        assertEquals("70. Take a sip.", cellText(game, 70));
        int first = roll(game);
        int second = roll(game);
        // Rolls of three twenty-sided dice lie between 3 and 60.
        assertTrue(first >= 3 && first <= 60 && second >= 3 && second <= 60);
        assertTrue(Math.max(first, second) > 6);
    }

    /** Starts the menu and waits until the download it started has finished and been applied. */
    static void startMenuAndDownload() throws InterruptedException {
        startMenu();
        CountDownLatch downloaded = new CountDownLatch(1);
        // AsyncTask.execute queues on SERIAL_EXECUTOR, so this countDown runs only after the
        // download queued before it has finished its background work. Idling the looper afterwards
        // then runs that download's onPostExecute on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        assertTrue(downloaded.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startReplacesTheTasksWithTheServersListButNotWithAnEmptyOne() throws Exception {
        File tasks = File.createTempFile("tasks", ".json");
        // The first answer is an empty list, so the download succeeds but must leave the 70
        // shipped tasks in place. The server is started below in its own process as a single-file
        // Java source program, with the port and this file as arguments.
        Files.writeString(tasks.toPath(), "[]");
        // The port is the one in the tasks_server_url resource.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/TasksServer.java", "8765", tasks.getPath()).start();
        try {
            // Polls the port until the server accepts, giving up after 100 tries 200 ms apart,
            // about 20 seconds.
            for (int tries = 0; ; tries++) {
                try (Socket probe = new Socket("localhost", 8765)) {
                    break;
                } catch (java.io.IOException notYet) {
                    assertTrue("tasks server did not start", tries < 100);
                    Thread.sleep(200);
                }
            }
            startMenuAndDownload();
            assertEquals(70, GameDatabase.getInstance().countAllTasks());

            // The server reads its file on each request.
            Files.writeString(tasks.toPath(), "[{\"task\":\"Hop.\",\"locale\":\"en\",\"code\":\"1\",\"taskAttribute\":\"a\"},"
                    + "{\"task\":\"Skip.\",\"locale\":\"en\"},{\"task\":\"Skacz.\",\"locale\":\"pl\"}]");
            startMenuAndDownload();
        } finally {
            // The server process is ended even when an assertion fails, so it cannot hold the port
            // for a later test.
            server.destroy();
        }

        // All three served tasks are stored, including the one without code or taskAttribute.
        assertEquals(3, GameDatabase.getInstance().countAllTasks());
        GameActivity game = startMatch("Ann", "Bob");
        // Only the English tasks reach the board, since GameActivity loads tasks for the device
        // language.
        assertEquals("1. Skip.", cellText(game, 1));
        assertEquals("2. Hop.", cellText(game, 2));
    }

    @Test
    public void withNoServerTheShippedTasksStay() throws Exception {
        // Nothing listens on the port here, so the download fails, ApiTask returns null and the
        // shipped tasks stay.
        startMenuAndDownload();
        assertEquals(70, GameDatabase.getInstance().countAllTasks());
    }
}
