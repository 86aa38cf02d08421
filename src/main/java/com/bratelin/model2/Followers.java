package com.bratelin.model2;

import java.util.ArrayList;

/**
 * The followers of an item: one page of them and their total.
 */
public class Followers {
    private int total;
    private ArrayList<Follows> follows;

    public int getTotal() {
        return total;
    }

    public ArrayList<Follows> getFollows() {
        return follows;
    }

    /**
     * One follow: the user who follows.
     */
    public static class Follows {
        private User user;

        public User getUser() {
            return user;
        }
    }
}
