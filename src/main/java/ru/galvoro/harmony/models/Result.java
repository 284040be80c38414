/*
 * Holds only the string from the JSON key result; it is null if that key is absent.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
