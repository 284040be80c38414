/*
 * Retrofit GET returning one FoodOrder for a date and menu type.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.FoodOrder;

public interface food_order {
    @GET("food/dishes")
    Call<FoodOrder> getFoodOrder(@Query("user_id") int user_id,
                                 @Query("token") String token,
                                 @Query("date") int date,
                                 @Query("menu_type_id") int menu_type_id
                                 );
}
