/*
 * Retrofit GET returning Schedule entries for an item, lesson and weekday; it shares the Schedule
 * model and method name with the schedule and schedule_search_params services.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Schedule;

public interface schedule_search_lesson {
    @GET("schedule/lesson")
    Call<List<Schedule>> getSchedule(@Query("item") int item,
                                        @Query("lesson") int lesson,
                                        @Query("weekday") int weekday
    );
}
