package com.dordazo.classroom.model;

import java.io.Serializable;

/**
 * A keyword token of a class or material. Its text is the keyword, and two keywords with the same
 * text are equal, so a list holds each keyword once.
 */
public class Keyword implements Serializable {

    private String keywordName;

    public Keyword(String keywordName) {
        this.keywordName = keywordName;
    }

    public String getKeywordName() {
        return keywordName;
    }

    @Override
    public String toString() {
        return keywordName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Keyword && keywordName.equals(((Keyword) o).keywordName);
    }

    @Override
    public int hashCode() {
        return keywordName.hashCode();
    }
}
