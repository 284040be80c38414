/*
 * Carries the result string read by Gson from the key result, and nothing else.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsEmail {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
