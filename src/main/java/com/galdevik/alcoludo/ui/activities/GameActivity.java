/*
 * Builds a match from two stores: board length and dice come from the default shared preferences,
 * and players and turn come from GameDatabase. onCreate loads them, has createBoard fill the grid
 * with one cell per field, then creates and attaches each player's pawn view. After that, each tap
 * on the roll button runs rollDice. rollDice moves a pawn through PawnRenderer and writes the turn
 * back, so the match can be continued later.
 */
package com.galdevik.alcoludo.ui.activities;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.galdevik.alcoludo.R;
import com.galdevik.alcoludo.data.GameDatabase;
import com.galdevik.alcoludo.game.BoardField;
import com.galdevik.alcoludo.game.DiceRoller;
import com.galdevik.alcoludo.game.PawnRenderer;
import com.galdevik.alcoludo.game.Player;

import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;

/**
 * The match: a board of gameLength fields, each showing a task, with one pawn per stored player.
 * Each roll moves the current player's pawn and passes the turn; the first pawn on the last field
 * wins and the stored match is cleared.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * Set by createBoard from the screen width before any pawn view is created; being static, they
     * keep the size of the most recently built board.
     */
    public static int cellWidth;
    public static int cellHeight;

    /**
     * players and pawnViews are parallel lists: index i in both belongs to the player with id i.
     */
    private final ArrayList<Player> players = new ArrayList<>();
    private final ArrayList<View> pawnViews = new ArrayList<>();
    private ArrayList<BoardField> tasks;
    /**
     * A counter that only grows; the player to move is turn % players.size(), e.g. turn 4 with 3
     * players is player 1.
     */
    private int turn;
    private int gameLength;
    private int diceNumber;
    private int diceShape;

    private GridLayout board;
    private TextView turnLabel;
    private TextView rollLabel;
    private TextView fieldLabel;
    private TextView taskLabel;
    private Button rollButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Force portrait orientation if required
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        board = findViewById(R.id.board);
        turnLabel = findViewById(R.id.turnLabel);
        rollLabel = findViewById(R.id.rollLabel);
        fieldLabel = findViewById(R.id.fieldLabel);
        taskLabel = findViewById(R.id.taskLabel);
        rollButton = findViewById(R.id.rollBtn);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The settings are stored as strings and parsed here. With nothing saved, the board has 69
        // fields and one six-sided die is rolled.
        gameLength = Integer.valueOf(sharedPrefs.getString("gameLength", "69"));
        diceNumber = Integer.valueOf(sharedPrefs.getString("diceNumber", "1"));
        diceShape = Integer.valueOf(sharedPrefs.getString("diceShape", "6"));

        GameDatabase database = GameDatabase.getInstance();
        if (getIntent().getBooleanExtra("isGameContinued", false)) {
            // A continued match reads the stored turn. A new one starts with the player number
            // passed in the intent and stores it.
            turn = database.queryColumn(1, "turn", "turn");
        } else {
            turn = getIntent().getIntExtra("playerNumber", 0);
            database.insertTurn(turn);
        }

        // Player ids are their list indexes, as PawnRenderer.movePawn reads fields back by id.
        for (int i = 0, count = database.getPlayerCount(); i < count; i++) {
            PawnRenderer pawn = new PawnRenderer(database.queryColumn(i, "players", "pawn"));
            players.add(new Player(i, database.queryColumn(i, "players", "field"),
                    database.getPlayerName(i), database.queryColumn(i, "players", "color"), pawn,
                    database.queryColumn(i, "players", "stats")));
        }

        // Runs before the pawn loop below, so the grid already holds its cells and cellWidth and
        // cellHeight are set when pawn views are created and attached.
        createBoard();

        for (int i = 0; i < players.size(); i++) {
            PawnRenderer pawn = players.get(i).getPawn();
            View pawnView = pawn.createPawnView(players, board, i, players.size(), this);
            pawn.attachPawn(players, board, i, players.size(), pawnView);
            pawnViews.add(pawnView);
        }

        turnLabel.setText(getString(R.string.turn, players.get(turn % players.size()).getName()));
        rollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rollDice();
            }
        });
    }

    private void createBoard() {
        // Tasks are loaded for the device language only.
        tasks = GameDatabase.getInstance().loadTasks(getResources().getConfiguration().locale.getLanguage());
        // Cells are square and together span the screen width, e.g. 1080 px over 6 columns gives
        // 180 px per side.
        cellWidth = getResources().getDisplayMetrics().widthPixels / board.getColumnCount();
        cellHeight = cellWidth;

        for (int field = 0; field < gameLength; field++) {
            FlowLayout cell = new FlowLayout(this);
            cell.setBackgroundResource(R.drawable.cell);
            TextView taskText = new TextView(this);
            taskText.setTextSize(10);
            // Each cell's first child is this label, e.g. field 12 reads "12. " followed by its
            // task.
            taskText.setText(field + ". " + taskOf(field));
            cell.addView(taskText);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            params.height = cellHeight;
            board.addView(cell, params);
        }
    }

    /**
     * The task of a field, wrapping round when there are fewer tasks than fields.
     */
    private String taskOf(int field) {
        // With 3 tasks, field 5 shows tasks.get(5 % 3), which is tasks.get(2). An empty list gives
        // an empty task, so the board still builds.
        return tasks.isEmpty() ? "" : tasks.get(field % tasks.size()).getTask();
    }

    private void rollDice() {
        // The turn is read before it advances, so the mover is the player the turn label named.
        int current = turn % players.size();
        Player player = players.get(current);
        int roll = DiceRoller.rollTotal(diceNumber, diceShape);
        // The target is clamped to the last field. For example, with 69 fields, field 66 plus a
        // roll of 5 lands on 68 instead of 71, so a pawn always stops exactly on the winning
        // field.
        int lastField = gameLength - 1;

        player.getPawn().movePawn(players, board, fieldLabel, pawnViews.get(current), turn,
                players.size(), Math.min(player.getField() + roll, lastField));
        rollLabel.setText(getString(R.string.rolled, player.getName(), roll));
        // The field is read back after movePawn, so the task label and the win check use where the
        // pawn now stands.
        taskLabel.setText(taskOf(player.getField()));

        if (player.getField() == lastField) {
            player.setFinished(true);
            turnLabel.setText(getString(R.string.winner, player.getName()));
            rollButton.setEnabled(false);
            // A won match is cleared from the database so it cannot be continued, and the turn is
            // not advanced.
            GameDatabase.getInstance().resetTables();
        } else {
            turn++;
            // Storing the turn after every roll lets a continued match resume with the next
            // player.
            GameDatabase.getInstance().updateTurn(turn);
            turnLabel.setText(getString(R.string.turn, players.get(turn % players.size()).getName()));
        }
    }
}
