/*
 * Retrofit GET returning one FoodStudent for a user_id and token.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.FoodStudent;

public interface food_student {
    @GET("food/student")
    Call<FoodStudent> getFoodStudent(@Query("user_id") int user_id,
                                     @Query("token") String token,
                                     @Query("date") Integer date);
}
