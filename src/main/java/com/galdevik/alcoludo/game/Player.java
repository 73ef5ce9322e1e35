/*
 * Holds one player's fixed details (id, name, color, pawn renderer, stats) and the two values that
 * change in play, the current field and a finished flag. GameDatabase and PawnRenderer update
 * field as pawns move.
 */
package com.galdevik.alcoludo.game;

import java.util.ArrayList;
import java.util.Collections;

public class Player {
    private int id;
    private String name;
    private PawnRenderer pawn;
    private boolean finished;
    private int field;
    private int color;
    private int stats;

    public Player(int id, int startField, String name, int color, PawnRenderer pawn, int stats) {
        this.id = id;
        this.field = startField;
        this.name = name;
        this.color = color;
        this.pawn = pawn;
        this.stats = stats;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the highest field among the first totalPlayers players of the list and ignores this
     * player's own state. Throws when totalPlayers is 0, since Collections.max then gets an empty
     * list, or when the list holds fewer players than totalPlayers.
     */
    public int maxField(int totalPlayers, ArrayList<Player> activePlayers){
        ArrayList<Integer> fields = new ArrayList<>(totalPlayers);
        for(int i = 0; i < totalPlayers; i++){
            fields.add(activePlayers.get(i%totalPlayers).getField());
        }
        return Collections.max(fields);
    }

    public void setField(int field) {
        this.field = field;
    }


    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public PawnRenderer getPawn() {
        return pawn;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getStats() {
        return stats;
    }
}
