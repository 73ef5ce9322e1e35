/*
 * Creates, places and moves the view of a player's pawn on a GridLayout board whose children are
 * FlowLayout cells, one per field. A player's field number is used directly as the child index.
 * Every method picks its player with i % playersCount, so callers can pass a running turn counter
 * as i. A move runs detach, a database write and read-back of the field, then attach, which keeps
 * the on-screen cell, the Player object and the players row in step.
 */
package com.galdevik.alcoludo.game;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.galdevik.alcoludo.R;
import com.galdevik.alcoludo.data.GameDatabase;
import com.galdevik.alcoludo.ui.activities.GameActivity;

import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;

public class PawnRenderer {
    /**
     * Used as a color: createPawnView applies it as the tint of the pawn's background.
     */
    private int pawnType;   // constant

    public PawnRenderer(int pawnType) {
        this.pawnType = pawnType;
    }

    public int getPawnType() {
        return pawnType;
    }

    /**
     * The tint comes from the selected player's own pawn, not from this renderer. The view is
     * inflated without being attached and sized to a square whose side is the smaller of
     * cellHeight/3 and cellWidth/2. For a cell 120 wide and 150 high, 60 exceeds 50, so the side
     * is 50.
     */
    public View createPawnView(ArrayList<Player> activePlayers, GridLayout board, int i, int playersCount, Context context) {

        int color = activePlayers.get(i%playersCount).getPawn().getPawnType();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pawnView = inflater.inflate(R.layout.single_pawn, board, false);

        GradientDrawable bgShape = (GradientDrawable)pawnView.getBackground();
        bgShape.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        if(GameActivity.cellWidth / 2.0F > GameActivity.cellHeight / 3.0F)
            pawnView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(GameActivity.cellHeight / 3.0F), Math.round(GameActivity.cellHeight / 3.0F)));
        else
            pawnView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(GameActivity.cellWidth / 2.0F), Math.round(GameActivity.cellWidth / 2.0F)));


        return pawnView;
    }

    /**
     * The view is removed from its current cell first because an Android view can have only one
     * parent. A field with no matching child is only logged.
     */
    public void attachPawn(ArrayList<Player> activePlayers, GridLayout board, int i, int playersCount, View pawnView) {
        int playerPosition = activePlayers.get(i % playersCount).getField();

        FlowLayout pawnContainer = (FlowLayout) pawnView.getParent();
        if (pawnContainer != null)
            pawnContainer.removeView(pawnView);

        FlowLayout fieldCell = (FlowLayout) board.getChildAt(playerPosition);
        if(fieldCell != null) {
            fieldCell.addView(pawnView);
            Log.d("Added pawn of player", String.valueOf(i%playersCount));
        }
        else
            Log.e("LinearLayout spawn","null!");
    }

    /**
     * Detaching must come first, because detachPawn finds the old cell from the player's field
     * before it changes. steps is stored as the player's new field. The field is then read back
     * from the row whose id is i % playersCount before the label and the new cell are updated.
     */
    public void movePawn(ArrayList<Player> activePlayers, GridLayout board, TextView playerFieldLabel, View pawnView, int i, int playersCount, int steps){
        detachPawn(activePlayers, board, i, playersCount, pawnView);
        GameDatabase.getInstance().updatePlayerField(activePlayers.get(i%playersCount), steps);
        activePlayers.get(i%playersCount).setField(GameDatabase.getInstance().queryColumn(i%playersCount, "players", "field"));
        playerFieldLabel.setText(String.valueOf(activePlayers.get(i%playersCount).getField()));
        attachPawn(activePlayers, board, i, playersCount, pawnView);
    }

    /**
     * When the view has no parent, the first view in the cell at the player's field is removed
     * instead, whichever pawn that is.
     */
    public void detachPawn(ArrayList<Player> activePlayers, GridLayout board, int i, int playersCount, View pawnView) {
        int playerPosition = activePlayers.get(i % playersCount).getField();

        FlowLayout pawnContainer = (FlowLayout) pawnView.getParent();
        if(pawnContainer != null)
            pawnContainer.removeView(pawnView);
        else{
            FlowLayout fieldCell = (FlowLayout) board.getChildAt(playerPosition);
            if(fieldCell != null) {
                fieldCell.removeViewAt(0);
                Log.d("Deleted pawn of player", String.valueOf(i%playersCount));
            }
            else
                Log.e("LinearLayout spawn", "null!");
        }
    }
}
