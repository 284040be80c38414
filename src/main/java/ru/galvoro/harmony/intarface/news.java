/*
 * Retrofit GET for one page of News.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.News;

public interface news {
    /**
     * The leading slash resolves the path from the host root, dropping any path in the base URL.
     */
    @GET("/api/news-list.php")
    Call<List<News>> getNews(@Query("page") int page);
}
