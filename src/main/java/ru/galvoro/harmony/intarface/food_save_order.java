/*
 * Retrofit GET that saves dishes for a date and menu type, with place_id and time_id, returning a
 * Result.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Result;

public interface food_save_order {
    @GET("food/save-dishes")
    Call<Result> saveOrder(@Query("user_id") int user_id,
                           @Query("token") String token,
                           @Query("date") int date,
                           @Query("menu_type_id") int menu_type_id,
                           @Query("order_id[]") int[] order_id,
                           @Query("order_count[]") int[] order_count,
                           @Query("place_id") int place_id,
                           @Query("time_id") int time_id);
}
