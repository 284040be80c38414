/*
 * Describes one contract entry with an id, an active marker, a name, an image string and a
 * balance, mapped by Gson. The active marker is an Integer rather than a Boolean, so callers
 * compare its value and must guard against null.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EducContracts {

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
    @SerializedName("balance")
    @Expose
    private Float balance;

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

    public Float getBalance() {
        return balance;
    }
}
