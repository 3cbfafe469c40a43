/*
 * Runs a catalogue search and lists the tracks found. A query comes from the keyboard's search
 * key, the go button or a history tag. search trims it, records it in history, picks a client id
 * and starts the request, and the result, delivered on the main thread, rebuilds the parallel
 * songs and tracks lists behind the SongAdapter. A row tap arrives at onProgress, which hands the
 * tracks to PlayService and opens the player. The history list is shared with the tag adapter and
 * saved as JSON in SharedPreferences.
 */
package play.music.enjoy.lzd.player.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.adapter.SongAdapter;
import play.music.enjoy.lzd.player.adapter.TagCloudHistoryAdapter;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.lzd.player.api.MusicApi;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.models.SearchItem;
import play.music.enjoy.lzd.player.models.SongItem;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.playback.ProgressCallback;
import play.music.enjoy.lzd.player.services.PlayService;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Searches the catalogue. Results play like chart rows; past queries are kept (newest first, at
 * most 10) and shown as tags that search again on a tap. Ad slot 2 sits above the tags.
 */
public class SearchActivity extends BaseActivity2 implements ProgressCallback {
    private static final String TAG = SearchActivity.class.getSimpleName();
    private static final int AD_SLOT = 2;
    private static final String HISTORY_PREFS = "search_history";
    private static final String HISTORY_KEY = "queries";

    private EditText queryInput;
    private FrameLayout adContainer;
    /**
     * The same list object the tag adapter shows, so changes made here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<String> history;
    private TagCloudHistoryAdapter historyAdapter;
    /**
     * songs backs the SongAdapter, and tracks is what onProgress hands to the player.
     */
    private ArrayList<SongItem> songs = new ArrayList<>();
    private ArrayList<Track> tracks = new ArrayList<>();
    private SongAdapter songAdapter;
    private MusicApi musicApi;
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        queryInput = (EditText) findViewById(R.id.search_input);
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the keyboard's search action; other actions return false
                // and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(queryInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(queryInput.getText().toString());
            }
        });

        history = loadHistory();
        historyAdapter = new TagCloudHistoryAdapter(this, history);
        historyAdapter.setOnHistoryItemClickListener(new TagCloudHistoryAdapter.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemClick(int position) {
                // position indexes the shown history list; searching that entry moves it to the
                // front.
                String query = history.get(position);
                queryInput.setText(query);
                search(query);
            }
        });
        ((GridView) findViewById(R.id.search_history)).setAdapter(historyAdapter);

        songAdapter = new SongAdapter(this, songs, this);
        ((ListView) findViewById(R.id.search_list)).setAdapter(songAdapter);

        adContainer = (FrameLayout) findViewById(R.id.search_ad);
        AdCacheService.showAd(AD_SLOT, adContainer);

        musicApi = createMusicApi();
    }

    /**
     * The catalogue client, built as TrendingFragment builds it: every request gets the client_id
     * that clientId holds when it is sent.
     */
    private MusicApi createMusicApi() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // Rebuilds each request's URL with client_id appended after its existing
                        // query parameters, then sends the rebuilt request down the chain.
                        Request original = chain.request();
                        HttpUrl url = original.url().newBuilder()
                                .addQueryParameter("client_id", clientId)
                                .build();
                        return chain.proceed(original.newBuilder().url(url).build());
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonUtils.applyServer(this, "https://api-v2.soundcloud.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        return retrofit.create(MusicApi.class);
    }

    private void search(String query) {
        // Spaces at either end are dropped first, so "  rock " and "rock" become the same history
        // entry, and a blank query returns before any history change or request.
        query = query.trim();
        if (query.isEmpty()) {
            return;
        }
        // History is updated before the request, so a query is recorded even when the search later
        // fails.
        addToHistory(query);

        // A random id from the remote list is chosen anew for every search; with three ids,
        // nextInt(3) picks index 0, 1 or 2.
        ArrayList<String> clientIds = CommonUtils.getRemoteSoundClientIds(this);
        if (clientIds != null && clientIds.size() > 0) {
            clientId = clientIds.get(new Random().nextInt(clientIds.size()));
        } else {
            clientId = "YOUR_SOUNDCLOUD_CLIENT_ID";
        }

        musicApi.searchTracks(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchItem>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown; the previous results stay in the list.
                        Toast.makeText(SearchActivity.this, "Search failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SearchItem result) {
                        showResults(result.getCollection());
                    }
                });
    }

    /**
     * songs and tracks are rebuilt in the same order, so a row's position is its track's index.
     */
    private void showResults(List<Track> found) {
        // Both lists are emptied first, so an empty collection clears the screen.
        songs.clear();
        tracks.clear();
        for (Track track : found) {
            // the kind charts give their plain tracks (see TrendingFragment)
            track.setKind("fromSearchActivity");
            SongItem song = new SongItem();
            song.setTrack(track);
            songs.add(song);
            tracks.add(track);
        }
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Plays a result as TrendingFragment plays a chart row: the results become the playlist, the
     * bound service plays the index, and the player opens.
     */
    @Override
    public void onProgress(final int position) {
        Intent intent = new Intent(this, PlayService.class);
        // currentPosition rides in the bind intent as well as going to playTrack.
        intent.putExtra("currentPosition", position);
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ((PlayService.LocalBinder) iBinder).getService().playTrack(position);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // A copy, so a later search does not change the list being played.
        PlayService.setPlaylist(new ArrayList<>(tracks));
        // BIND_AUTO_CREATE creates the service if needed; playTrack runs later, in
        // onServiceConnected, after setPlaylist has already installed the list.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The player opens right away, without waiting for the connection.
        startActivity(new Intent(this, PlayActivity.class));
    }

    private ArrayList<String> loadHistory() {
        // null is the default when no history was ever saved, which gives an empty list.
        String json = getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).getString(HISTORY_KEY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that addToHistory can
        // grow and shrink.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, String[].class)));
    }

    /**
     * Moves the query to the front (adding it if new), keeps the 10 newest and stores them.
     */
    private void addToHistory(String query) {
        // Removes the first equal entry, matched case-sensitively; with [a, b, c], adding b gives
        // [b, a, c], and an eleventh new query pushes the oldest off the end.
        history.remove(query);
        history.add(0, query);
        while (history.size() > 10) {
            history.remove(history.size() - 1);
        }
        SharedPreferences.Editor editor = getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).edit();
        // The whole list is rewritten as a JSON string array, the form loadHistory reads back.
        editor.putString(HISTORY_KEY, new Gson().toJson(history));
        // apply writes to disk in the background; the in-memory list is already current.
        editor.apply();
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Retries the ad each time the screen returns; showAd in onCreate made the first attempt.
        AdCacheService.tryShowAd(AD_SLOT, adContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives slot 2 back when the screen is destroyed.
        AdCacheService.releaseSlot(AD_SLOT);
    }
}
