/*
 * Gson-mapped complex id, name and integer status; every field is boxed, so a missing key yields
 * null and callers must check before unboxing the id or the status.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FoodComplex {

    @SerializedName("complex_id")
    @Expose
    private Integer complex_id;
    @SerializedName("complex_name")
    @Expose
    private String complex_name;
    @SerializedName("status")
    @Expose
    private Integer status;

    public Integer getComplexId() {
        return complex_id;
    }

    public String getComplexName() {
        return complex_name;
    }

    public Integer getStatus() {
        return status;
    }
}
