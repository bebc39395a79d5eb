/*
 * Holds three ints, count, total and coins, with getters and setters; a new instance holds zero
 * for each.
 */
package com.jalvanex.qiyubrowser.entity;

public class GoldTaskInfo {
    private int Count;
    private int Total;
    private int Coins;

    public int getCount() {
        return Count;
    }

    /**
     * No range check is made, so any int, negative included, is stored as given.
     */
    public void setCount(int count) {
        Count = count;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public int getCoins() {
        return Coins;
    }

    public void setCoins(int coins) {
        Coins = coins;
    }
}
