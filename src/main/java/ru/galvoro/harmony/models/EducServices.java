/*
 * Describes one service entry with an id, an active marker, a name, an image string and a
 * description, mapped by Gson; it matches EducContracts field for field except that description
 * takes the place of balance. The id and active marker are boxed Integers that may be null.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EducServices {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("active")
    @Expose
    private Integer active;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("description")
    @Expose
    private String description;

    public Integer getId() {
        return id;
    }

    public Integer getActive() {
        return active;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
