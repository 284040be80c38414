/*
 * Parameterless Retrofit GET whose reply converts to one ScheduleSearch object.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.galvoro.harmony.models.ScheduleSearch;

public interface schedule_search {
    @GET("schedule/data")
    Call<ScheduleSearch> getData();
}
