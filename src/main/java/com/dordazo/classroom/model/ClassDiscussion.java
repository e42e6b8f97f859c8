package com.dordazo.classroom.model;

/**
 * One discussion of a class list, with whether the user has it in the watchlist.
 */
public class ClassDiscussion {

    private String discussionId;
    private boolean alreadyInWatchList;

    public String getDiscussionId() {
        return discussionId;
    }

    public void setAlreadyInWatchList(boolean alreadyInWatchList) {
        this.alreadyInWatchList = alreadyInWatchList;
    }
}
