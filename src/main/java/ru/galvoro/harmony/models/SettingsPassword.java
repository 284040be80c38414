/*
 * Has the same shape as SettingsEmail: one result string mapped from the key result.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsPassword {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
