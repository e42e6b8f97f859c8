package com.dordazo.classroom.model;

/**
 * An address-book entry used to find the phone's own name for a member's number.
 */
public class ContactCheckModel {

    private String name;
    private String number;

    public ContactCheckModel(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
