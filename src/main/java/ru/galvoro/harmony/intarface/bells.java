/*
 * Retrofit GET for the bell list of one housing, passed as a query integer.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Bells;

public interface bells {
    @GET("bells/list")
    Call<List<Bells>> getBell(@Query("housing") int housing);
}
