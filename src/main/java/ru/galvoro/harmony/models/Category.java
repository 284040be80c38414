/*
 * Holds only a name string, read by Gson from the JSON key name.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
