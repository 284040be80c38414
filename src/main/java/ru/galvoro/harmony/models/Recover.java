/*
 * Wraps the single result string that Gson reads from the key result.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Recover {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
