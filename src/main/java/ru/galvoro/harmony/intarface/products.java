/*
 * Retrofit GET listing Products of one category, chosen by the category_id query integer.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Products;

public interface products {
    @GET("shop/products")
    Call<List<Products>> getProducts(@Query("category_id") int category_id);
}
