/*
 * Models an order menu response: Gson fills a current date, a list of selectable dates, categories
 * holding products, and lists of places and times. Inside this file the name Category means the
 * inner FoodOrder.Category, not the top-level Category model, and Place and Time are nested under
 * it although the lists that use them sit on FoodOrder itself. Every class here implements
 * Serializable, which Java serialization needs throughout, because each inner object holds a
 * hidden reference to its enclosing object and that reference is written too.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FoodOrder implements Serializable {

    @SerializedName("date")
    @Expose
    private Integer date;
    @SerializedName("dates")
    @Expose
    private List<Integer> dates;
    @SerializedName("categorys")
    @Expose
    private List<Category> categorys;
    @SerializedName("places")
    @Expose
    private List<Category.Place> places;
    @SerializedName("times")
    @Expose
    private List<Category.Time> times;

    public List<Integer> getDates() {
        return dates;
    }

    public Integer getDate() {
        return date;
    }

    public List<Category> getCategorys() {
        return categorys;
    }

    public List<Category.Place> getPlaces() {
        return places;
    }

    public List<Category.Time> getTimes() {
        return times;
    }

    public class Category implements Serializable {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("category_id")
        @Expose
        private Integer category_id;
        @SerializedName("products")
        @Expose
        private List<Products> products;

        public Integer getCategoryId() {
            return category_id;
        }

        public String getName() {
            return name;
        }

        public List<Products> getProducts() {
            return products;
        }

        public class Products implements Serializable {

            @SerializedName("product_id")
            @Expose
            private Integer product_id;
            @SerializedName("image")
            @Expose
            private String image;
            @SerializedName("name")
            @Expose
            private String name;
            @SerializedName("description")
            @Expose
            private String description;
            @SerializedName("price")
            @Expose
            private Float price;
            /**
             * The count is the only field in this file with a setter, so it is the one value
             * callers may change after Gson fills the object; it stays null until set if the key
             * is absent.
             */
            @SerializedName("count")
            @Expose
            private Integer count;

            public Integer getProductId() {
                return product_id;
            }

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public Float getPrice() {
                return price;
            }

            public Integer getCount() {
                return count;
            }

            public void setCount(Integer count) {
                this.count = count;
            }
        }

        public class Place implements Serializable {

            @SerializedName("place_id")
            @Expose
            private Integer place_id;
            @SerializedName("name")
            @Expose
            private String name;

            public Integer getPlaceId() {
                return place_id;
            }

            public String getName() {
                return name;
            }
        }

        public class Time implements Serializable {

            @SerializedName("time_id")
            @Expose
            private Integer time_id;
            @SerializedName("name")
            @Expose
            private String name;

            public Integer getTimeId() {
                return time_id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
