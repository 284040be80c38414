/*
 * Retrofit GET searching schedules by classid, weekday, teacher and room.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Schedule;

public interface schedule_search_params {
    @GET("schedule/search")
    Call<List<Schedule>> getSchedule(@Query("classid") int classid,
                                     @Query("weekday") int weekday,
                                     @Query("teacher") int teacher,
                                     @Query("room") int room
    );
}
