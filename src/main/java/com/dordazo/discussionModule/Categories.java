/*
 * Holds one category's id, display name and selected flag. toString writes these out as a JSON
 * object string, under the key constants declared at the top. The constructor reads the flag from
 * a string, so callers can pass it as text.
 */
package com.dordazo.discussionModule;

import org.json.JSONObject;

public class Categories {

    /**
     * These are the JSON keys toString writes under: NAME holds the category name, ID holds the
     * id, and SELECTED holds the flag.
     */
    public static final String NAME = "category_list";
    public static final String ID = "category_id";
    public static final String SELECTED = "selected";
    private String cat_id;
    private String cat_text;
    boolean selected;


    @Override
    public String toString() {
        // For example, id "3", name "Art" and selected true give a JSON object with category_id
        // "3", category_list "Art" and selected true.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(Categories.ID,getCategoryId());
            jObject.put(Categories.NAME,getCategoryName());
            jObject.put(Categories.SELECTED,isSelected());
        } catch (Exception e) {
            // If a put fails, the trace is printed and any keys already added are still returned.
            e.printStackTrace();
        }
        return jObject.toString();
    }

    public Categories(String cat_id, String cat_text, String selected) {
        this.setCategoryId(cat_id);
        this.setCategoryName(cat_text);
        // The match is exact and case-sensitive, so "True", "1" or "yes" all give false, and a
        // null string throws NullPointerException.
        if (selected.equals("true")) {
            this.setSelected(true);
        } else {
            this.setSelected(false);
        }
    }

    public void setCategoryName(String cat_text) {
        this.cat_text = cat_text;
    }

    public String getCategoryName() {
        return this.cat_text;
    }

    public void setCategoryId(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCategoryId() {
        return this.cat_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
