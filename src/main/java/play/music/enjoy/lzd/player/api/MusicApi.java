/*
 * Retrofit interface: each method becomes one GET request whose parameters are added as query
 * values, and it returns an RxJava Observable that emits the parsed response body.
 */
package play.music.enjoy.lzd.player.api;

import rx.Observable;

import play.music.enjoy.lzd.player.models.SearchItem;
import play.music.enjoy.lzd.player.models.ThreadingItem;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MusicApi {
    @GET("charts?kind=trending")
    Observable<ThreadingItem> getTrendingCharts(@Query("genre") String genre, @Query("limit") int limit);

    @GET("tracks.json?&limit=15&linked_partitioning=1")
    Observable<SearchItem> searchTracks(@Query("q") String query);
}
