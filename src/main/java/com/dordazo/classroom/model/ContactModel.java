package com.dordazo.classroom.model;

/**
 * A contact of the invite list: name, number, is_user (1 when the number belongs to an app user,
 * 0 otherwise) and whether it is ticked in the list.
 */
public class ContactModel {

    private String name;
    private String number;
    private int is_user;
    private boolean selected;

    public ContactModel() {
    }

    public ContactModel(String name, String number, int is_user) {
        this.name = name;
        this.number = number;
        this.is_user = is_user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getIs_user() {
        return is_user;
    }

    public void setIs_user(int is_user) {
        this.is_user = is_user;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
