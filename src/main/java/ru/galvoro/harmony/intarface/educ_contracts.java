/*
 * Retrofit GET for EducContracts; student_id comes before user_id here, unlike the other services,
 * and both are int, so swapped arguments still compile.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.EducContracts;

public interface educ_contracts {
    @GET("educ/contracts")
    Call<List<EducContracts>> getEducContracts(@Query("student_id") int student_id,
                                               @Query("user_id") int user_id,
                                               @Query("token") String token);
}
