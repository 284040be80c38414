/*
 * Retrofit GET for the changes list; only the user_id is sent, with no token.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Changes;

public interface changes {
    @GET("changes/list")
    Call<List<Changes>> getChanges(@Query("user_id") int users_id);
}
