/*
 * Retrofit GET returning one FoodTeacher for a class and complex item; class_id and
 * complex_item_id are the same names food_save_teacher sends.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.FoodTeacher;

public interface food_teacher {
    @GET("food/teacher")
    Call<FoodTeacher> getFoodTeacher(@Query("user_id") int user_id,
                                     @Query("token") String token,
                                     @Query("class_id") int class_id,
                                     @Query("complex_item_id") int complex_item_id);
}
