/*
 * Carries one product's details as parsed by Gson: an id, a name, a price, a description, an image
 * string, and a weight with kcal, fat, protein and carbohydrate values.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * All numeric values are boxed (the id an Integer, the rest Floats), so each one may be null when
 * that key is missing.
 */
public class FoodProduct {

    @SerializedName("product_id")
    @Expose
    private Integer product_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private Float price;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The image is kept as a plain string; nothing here checks or loads it.
     */
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * The weight and the four nutrition values are independent Floats; nothing here derives kcal
     * from fat, protein and carbohydrate, so each is shown exactly as sent.
     */
    @SerializedName("weight")
    @Expose
    private Float weight;
    @SerializedName("kcal")
    @Expose
    private Float kcal;
    @SerializedName("fat")
    @Expose
    private Float fat;
    @SerializedName("protein")
    @Expose
    private Float protein;
    @SerializedName("carbohydrate")
    @Expose
    private Float carbohydrate;

    public Integer getProductId() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public Float getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public Float getWeight() {
        return weight;
    }

    public Float getKcal() {
        return kcal;
    }

    public Float getFat() {
        return fat;
    }

    public Float getProtein() {
        return protein;
    }

    public Float getCarbohydrate() {
        return carbohydrate;
    }
}
