/*
 * Gson-mapped class id and name; the int id reads as 0 if class_id is absent, and the name comes
 * from class_name rather than classname as in Auth.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Classes {

    @SerializedName("class_id")
    @Expose
    private int class_id;
    @SerializedName("class_name")
    @Expose
    private String class_name;

    public int getClassId() {
        return class_id;
    }

    public String getClassName() {
        return class_name;
    }
}
