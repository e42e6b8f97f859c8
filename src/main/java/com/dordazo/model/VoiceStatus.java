/*
 * Holds one voice status entry parsed from JSON. The id, name and display name are taken as text
 * with HTML removed, and the id is also trimmed. The path is not read from the JSON: it is built
 * from AppResources.VOICE_STATUS_FOLDER followed by the name, so setName must run before setPath.
 * toString writes all four keys, the built "path" included, back out as a JSON string.
 */
package com.dordazo.model;

import android.text.Html;

import com.dordazo.webserviceConstant.AppResources;

import org.json.JSONObject;

public class VoiceStatus {

    public static final String ID = "vs_id";
    public static final String NAME = "vs_name";
    public static final String DISPLAY_NAME = "display_name";
    public static final String PATH = "path";

    private String id;
    private String name;
    private String displayName;
    private String path;

    public VoiceStatus(JSONObject jsonObject) {

        try {

            setId(Html.fromHtml(jsonObject.optString(ID)).toString().trim());
            setName(Html.fromHtml(jsonObject.optString(NAME)).toString());
            setDisplayName(Html.fromHtml(jsonObject.optString(DISPLAY_NAME)).toString());
            // For a name "a.mp3", the path is the folder constant with "a.mp3" appended directly,
            // with no separator inserted between them.
            setPath(Html.fromHtml(AppResources.VOICE_STATUS_FOLDER + getName()).toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing this output back through the constructor ignores the "path" key and builds the path
     * again from the name.
     */
    public String toString() {

        JSONObject jObject = new JSONObject();

        try {
            jObject.put(ID, getId());
            jObject.put(NAME, getName());
            jObject.put(DISPLAY_NAME, getDisplayName());
            jObject.put(PATH, getPath());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObject.toString();
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }
}
