/*
 * Retrofit GET returning the Schedule list for a user_id, with no token sent.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Schedule;

public interface schedule {
    @GET("schedule/list")
    Call<List<Schedule>> getSchedule(@Query("user_id") int users_id
    );
}
