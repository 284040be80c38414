/*
 * Retrofit GET listing FoodComplex entries for one student; student_id is sent alongside user_id
 * and token as a separate query parameter.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.FoodComplex;

public interface food_complex {
    @GET("food/complex")
    Call<List<FoodComplex>> getFoodComplex(@Query("user_id") int user_id,
                                           @Query("token") String token,
                                           @Query("student_id") int student_id
    );
}
