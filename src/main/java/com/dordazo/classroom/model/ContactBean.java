package com.dordazo.classroom.model;

/**
 * A name and phone number read from the phone's address book.
 */
public class ContactBean {

    private String name;
    private String phoneNo;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
