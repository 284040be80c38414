/*
 * Retrofit GET returning FoodTeacherData for a class.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.FoodTeacherData;

public interface food_teacher_data {
    @GET("food/data")
    Call<FoodTeacherData> getTeacherData(@Query("user_id") int user_id,
                                         @Query("token") String token,
                                         @Query("class_id") int class_id,
                                         @Query("complex_id") int complex_id
                                         );
}
