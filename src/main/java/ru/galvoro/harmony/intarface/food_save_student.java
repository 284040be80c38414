/*
 * Retrofit GET saving per-item statuses; items_id[] and status[] become repeated query parameters,
 * one per array element, returning a Result.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Result;

public interface food_save_student {
    @GET("food/save-student")
    Call<Result> sendFoodStudent(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("items_id[]") long[] items_id,
            @Query("status[]") boolean[] status
    );
}
