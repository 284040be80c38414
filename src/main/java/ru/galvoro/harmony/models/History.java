/*
 * One history record with a date, a type code, a price and a description, mapped by Gson. The date
 * and type are boxed Integers and the price is a Float, so each may be null.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class History {

    @SerializedName("date")
    @Expose
    private Integer date;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("price")
    @Expose
    private Float price;
    @SerializedName("description")
    @Expose
    private String description;

    public Integer getDate() {
        return date;
    }

    public Integer getType() {
        return type;
    }

    public Float getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
