/*
 * One form entry with a boxed id, a name and a description, mapped by Gson from form_id, name and
 * description; the id is null if form_id is missing.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Forms {

    @SerializedName("form_id")
    @Expose
    private Integer form_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;

    public Integer getFormId() {
        return form_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
