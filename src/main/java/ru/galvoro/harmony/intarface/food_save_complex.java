/*
 * Retrofit GET that saves complex selections for one student and returns a Result; complex_id[]
 * and status[] each expand to one repeated query parameter per element.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Result;

public interface food_save_complex {
    @GET("food/save-complex")
    Call<Result> sendFoodComplex(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("student_id") int student_id,
            @Query("complex_id[]") long[] complex_id,
            @Query("status[]") boolean[] status
    );
}
