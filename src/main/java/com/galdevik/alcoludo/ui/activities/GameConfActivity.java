/*
 * Collects the names and colors of the players for a new match and then opens the game screen. The
 * player count picker rebuilds the list of player rows, and it copies the names and colors of the
 * existing rows so that edits survive a change of count. Each row's color button opens a picker,
 * and the chosen color is stored as that button's text color, which is where it is read back
 * later. Tapping the game button clears the database tables and stores each row with a non-blank
 * name as a player. It then starts GameActivity, or it shows an error if any name was blank.
 */
package com.galdevik.alcoludo.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.galdevik.alcoludo.R;
import com.galdevik.alcoludo.game.PawnRenderer;
import com.galdevik.alcoludo.game.Player;
import com.galdevik.alcoludo.data.GameDatabase;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

public class GameConfActivity extends AppCompatActivity {

    /**
     * Color that is preselected when the picker opens; it is reset to blue on each tap and then
     * overwritten by the picked color, while each row keeps its own color in its button's text
     * color.
     */
    private int selectedColor;
    /**
     * Set to false by registerPlayers when any row has a blank name, and reset to true at the
     * start of each tap on the game button.
     */
    private boolean namesValid = true;

    private void setupGameButton(FloatingActionButton gameButton, final LinearLayout playersLayout) {
        gameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                namesValid = true;
                // Rows a failed tap stored are dropped, so the match holds only the rows as they
                // are now.
                GameDatabase.getInstance().resetTables();

                // Must run after the reset and before the check below, since it is the only step
                // that clears namesValid.
                registerPlayers(playersLayout);

                if (namesValid) {
                    final Intent gameIntent = new Intent(GameConfActivity.this, GameActivity.class);
                    gameIntent.putExtra("playerNumber",0);
                    // Finishing before starting removes this screen from the back stack, so
                    // pressing Back in the game does not return to the setup rows.
                    finish();
                    startActivity(gameIntent);
                } else {
                    createErrorDialog().show();
                }
            }

        });
    }

    private void setupColorButton(final Button colorBtn) {
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens with blue preselected, not with the row's current color.
                selectedColor = ContextCompat.getColor(GameConfActivity.this, R.color.blue);
                final ColorPickerDialog colorDlg =
                        ColorPickerDialog.newInstance(R.string.color_picker_default_title,
                                getResources().getIntArray(R.array.default_rainbow),
                                selectedColor, 4, 2);
                colorDlg.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        selectedColor = color;
                        // The color lives only in the button's text color, which registerPlayers
                        // and the count listener read back with getCurrentTextColor.
                        colorBtn.setTextColor(selectedColor);
                    }
                });
                colorDlg.show(getFragmentManager(), "color_dialog_test");
            }
        });
    }

    /**
     * Walks the rows in order, and the trimmed name decides each one: a non-blank name becomes a
     * Player whose index is the row position, so rows "Ann", "  ", "Bo" insert players 0 and 2 and
     * set namesValid to false.
     */
    private void registerPlayers(LinearLayout playersLayout) {
        for (int i = 0; i < (playersLayout.getChildCount()); i++) {

            EditText playerNameText = playersLayout.getChildAt(i).findViewById(R.id.playerName);
            Button playerColorBtn = playersLayout.getChildAt(i).findViewById(R.id.colorBtn);

            // Trimming makes a name of only spaces count as empty.
            String playerName = playerNameText.getText().toString().trim();
            int playerColor = playerColorBtn.getCurrentTextColor();

            if (!playerName.isEmpty()) {
                PawnRenderer playerRen = new PawnRenderer(playerColor);
                Player thisPlayer = new Player(i, 0, playerName, playerColor, playerRen, 0);
                GameDatabase.getInstance().insertPlayer(thisPlayer, playerRen);
                Log.i("Registered new player: ", String.valueOf(thisPlayer.getName()));

            } else {
                namesValid = false;
            }
        }
    }

    /**
     * On each change, takes a snapshot of the rows' names and colors, removes every row and
     * inflates newVal fresh ones, copying the saved values into the first rows; going from 4 to 3
     * keeps the first three entries, and going from 3 to 5 keeps three and adds two blank rows.
     */
    private void setupPlayerCountListener(NumberPicker playerPicker, final LinearLayout playersListLayout) {
        playerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                String[] nameList = new String[playersListLayout.getChildCount()];
                int[] colorList = new int[playersListLayout.getChildCount()];

                //Get data from the current player square
                for (int i = 0; i < (playersListLayout.getChildCount()); i++) {
                    nameList[i] = ((EditText) playersListLayout.getChildAt(i).findViewById(R.id.playerName)).getText().toString();
                    colorList[i] = ((Button) playersListLayout.getChildAt(i).findViewById(R.id.colorBtn)).getCurrentTextColor();
                }

                // Rows are removed only after the snapshot, because the values are read from these
                // views.
                playersListLayout.removeAllViews();

                for (int i = 0; i < newVal; i++) {

                    View playerView = getLayoutInflater().inflate(R.layout.single_player_view, null);

                    Button colorButton = playerView.findViewById(R.id.colorBtn);
                    // Each new row needs its own color listener, since the listeners wired in
                    // onStart belonged to views that were just removed.
                    setupColorButton(colorButton);

                    // Rows beyond the old count keep the layout's default name and color.
                    if (i < nameList.length) {
                        ((EditText) playerView.findViewById(R.id.playerName)).setText(nameList[i]);
                        ((Button) playerView.findViewById(R.id.colorBtn)).setTextColor(colorList[i]);
                    }

                    playersListLayout.addView(playerView);
                }
            }
        });
    }

    /**
     * Limits the count to 2 through 8 and stops the wheel from wrapping from 8 back to 2.
     */
    private void initPlayerNumberPicker() {

        NumberPicker playerPicker = findViewById(R.id.playerNum);

        if (playerPicker != null) {
            playerPicker.setValue(2);
            playerPicker.setMinValue(2);
            playerPicker.setMaxValue(8);
            playerPicker.setWrapSelectorWheel(false);
        }
    }

    /**
     * The dialog can be closed only with its button, which does nothing else, so the user goes
     * back to the rows to fill in the blanks.
     */
    private AlertDialog createErrorDialog(){
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this, R.style.DialogStyle);
        errorBuilder.setTitle(R.string.error)
                .setMessage(R.string.playersNamesError);
        errorBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return errorBuilder.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_conf);

        //Force portrait orientation if required
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Clearing the tables on creation means that opening the setup screen discards any stored
        // match.
        GameDatabase.getInstance().resetTables();
        initPlayerNumberPicker();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_gameconf);

        NumberPicker playerPicker = findViewById(R.id.playerNum);
        LinearLayout playerListLayout = findViewById(R.id.playersListLayout);
        FloatingActionButton gameButton = findViewById(R.id.gameBtn);

        RelativeLayout playerOneLayout = findViewById(R.id.player1);
        RelativeLayout playerTwoLayout = findViewById(R.id.player2);

        // Only the two rows in the initial layout get color listeners here; rows built later by
        // the count listener wire their own.
        if (playerOneLayout != null) {
            Button colorOneButton = playerOneLayout.findViewById(R.id.colorBtn);
            setupColorButton(colorOneButton);
        }

        if (playerTwoLayout != null) {
            Button colorTwoButton = playerTwoLayout.findViewById(R.id.colorBtn);
            setupColorButton(colorTwoButton);
        }

        setupPlayerCountListener(playerPicker, playerListLayout);
        // Both listeners work on the same list layout, so the game button reads whichever rows the
        // count listener built last.
        setupGameButton(gameButton, playerListLayout);
    }
}
