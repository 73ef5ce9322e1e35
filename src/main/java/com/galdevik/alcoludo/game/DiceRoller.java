package com.galdevik.alcoludo.game;

import java.util.Random;

/**
 * Each die is drawn separately with nextInt(facesCount) + 1, so two dice of 6 faces give 2..12,
 * weighted toward 7.
 */
public class DiceRoller extends Random {

    /**
     * Rolls dice with specified dices count and number of faces
     * @param dicesCount number of dices rolled at once
     * @param facesCount number of faces per dice
     * @return outcome of rolling dice
     */
    public static int rollTotal(int dicesCount, int facesCount){
        Random numberGenerator = new Random();
        int result = 0;

        for(int x = 0; x < dicesCount; x++){
            result += (numberGenerator.nextInt(facesCount) + 1);
        }

        return result;
    }

}
