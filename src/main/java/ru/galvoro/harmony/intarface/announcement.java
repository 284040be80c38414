/*
 * Retrofit GET returning an Announcement list for a user_id and token; unlike several other
 * services here it sends no v parameter.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Announcement;

public interface announcement {
    @GET("news/list")
    Call<List<Announcement>> getAnnouncement(@Query("user_id") int users_id,
                                 @Query("token") String token);
}
