/*
 * Retrofit GET fetching one FoodProduct by product_id, sent together with user_id and token.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.FoodProduct;

public interface food_product {
    @GET("food/product")
    Call<FoodProduct> getProduct(@Query("user_id") int user_id,
                                 @Query("token") String token,
                                 @Query("product_id") int product_id);
}
