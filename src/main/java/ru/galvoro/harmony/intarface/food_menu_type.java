/*
 * Retrofit GET returning the FoodMenuType list for a user_id and token, with no further filter.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.FoodMenuType;

public interface food_menu_type {
    @GET("food/types")
    Call<List<FoodMenuType>> getFoodType(@Query("user_id") int user_id,
                                         @Query("token") String token);
}
