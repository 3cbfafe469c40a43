/*
 * Loads a genre's trending chart from the SoundCloud API in growing batches into a pull-to-refresh
 * list with an ad header, and starts playback through PlayService. onCreateView picks the genre
 * from category, builds the views, ad, refresh layout and adapter in that order, then calls
 * loadTracks. loadTracks builds an OkHttp client that appends a client_id and reports error status
 * codes, then fetches through Retrofit and RxJava. On success it replaces songs and tracks and
 * posts handler messages that redraw the list; failures retry, up to three requests in all.
 * onProgress, the ProgressCallback entry point, hands tracks to PlayService and binds it to play
 * the chosen position.
 */
package play.music.enjoy.lzd.player.fragments;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import play.music.enjoy.lzd.player.MainApplacation;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.PlayActivity;
import play.music.enjoy.lzd.player.adapter.SongAdapter;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.lzd.player.ads.core.util.AdThrottle;
import play.music.enjoy.lzd.player.api.MusicApi;
import play.music.enjoy.lzd.player.playback.ProgressCallback;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.models.SongItem;
import play.music.enjoy.lzd.player.models.ThreadingItem;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.TextFormatUtils;
import play.music.enjoy.lzd.player.views.CircularProgress;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrendingFragment extends Fragment implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, ProgressCallback {
    private static final String TAG = TrendingFragment.class.getSimpleName();
    public static SparseArray<AdThrottle> itemCache = new SparseArray<>();

    private View rootView;
    private ListView listView;
    private SongAdapter adapter ;
    private ArrayList<SongItem> songs;
    private BGARefreshLayout refreshLayout;
    private PlayService playService;
    private ServiceConnection serviceConnection;
    private CircularProgress progressBar;
    private ArrayList<Track> tracks = new ArrayList<>();
    private long lastPlayTime = 0;
    /**
     * Genre segment of the chart query; onCreateView overwrites it from category before the first
     * load.
     */
    public String musicType = "all-music";
    /**
     * Number of chart items requested; starts at 21 and grows by 21 on each load-more, and a
     * pull-down refresh keeps the grown value.
     */
    private int limit = 21;
    private String category;
    /**
     * Uses the looper of the thread that constructs the fragment, so posted messages are handled
     * after the current callback returns. 998 swaps the spinner for the list; 999 redraws rows and
     * ends both the refresh and load-more animations.
     */
    private Handler handler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 998:
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    break;
                case 999:
                    adapter.notifyDataSetChanged();
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                    break;

            }

            return true;
        }
    }) ;

    private FrameLayout adHeader;

    /**
     * Failed requests since the last success. It decides between the remote id list and the fixed
     * id, caps retries, and is reset to 0 in handleResult.
     */
    private int retryCount = 0;
    /**
     * Row positions, not track ids, of songs that were favourite before the latest reload;
     * collectFavorites fills it.
     */
    public List<Integer> favoriteIndexes = new ArrayList<>();
    /**
     * Id list from CommonUtils, fetched again on the first two attempts; onError drops the failed
     * id from it.
     */
    private ArrayList<String> cachedClientIds;
    private String country;
    private LocationInfo countryProvider;
    private int responseCode;
    private String clientId;
    private Request request;
    private HttpUrl.Builder requestBuilder;
    private int clientIndex;
    private int adSlot;

    /**
     * Sends one analytics event for each listed status code, with the event named after the code
     * and ResponseCode added to param; any other code, 200 included, is not reported.
     */
    private void reportResponseCode(Map<String, String> param, int code) {
        switch (code) {
            case 400:
                param.put("ResponseCode","400");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code400_count", param);
                break;
            case 401:
                param.put("ResponseCode","401");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code401_count", param);
                break;
            case 403:
                param.put("ResponseCode","403");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code403_count", param);
                break;
            case 404:
                param.put("ResponseCode","404");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code404_count", param);
                break;
            case 406:
                param.put("ResponseCode","406");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code406_count", param);
                break;
            case 422:
                param.put("ResponseCode","422");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code422_count", param);
                break;
            case 429:
                param.put("ResponseCode","429");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code429_count", param);
                break;
            case 500:
                param.put("ResponseCode","500");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code500_count", param);
                break;
            case 503:
                param.put("ResponseCode","503");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code503_count", param);
                break;
            case 504:
                param.put("ResponseCode","504");
                MobclickAgent.onEvent(MainApplacation.appContext,"response_code504_count", param);
                break;

        }
    }

    private void loadAd() throws SQLException {
        AdCacheService.showAd(adSlot, adHeader);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public String getCategory() {
        return category;
    }


    @Override
    public void onProgress(final int position) {
        // Allows one playback start per 2000 ms: after a start at 10,000 ms, a call at 11,500 ms
        // is ignored and one at 12,000 ms goes through. The first call always passes because
        // lastPlayTime starts at 0.
        if(lastPlayTime == 0 || (Calendar.getInstance().getTimeInMillis() - lastPlayTime) >= 2000) {
            Intent intent = new Intent(getActivity(), PlayService.class);
            intent.putExtra("currentPosition", position);
            // The connection this one replaces is unbound once the new one is bound.
            ServiceConnection previousConnection = serviceConnection;
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    PlayService.LocalBinder localBinder = (PlayService.LocalBinder) iBinder;
                    playService = localBinder.getService();

                    // bindService connects asynchronously, so playTrack runs only when this fires,
                    // which can be after PlayActivity has already been started below.
                    playService.playTrack(position);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };

            // 设置播放列表
            PlayService.setPlaylist(tracks);

            // The playlist is set before binding so it is in place when onServiceConnected calls
            // playTrack(position).
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (previousConnection != null) {
                getActivity().unbindService(previousConnection);
            }

            lastPlayTime = java.util.Calendar.getInstance().getTimeInMillis();

            startActivity(new Intent(getActivity(), PlayActivity.class));
        }
    }


    public void initViews(View view) {
        // Inflated without a parent so it can be added as a list header; initViews must run before
        // loadAd and onResume, which place the ad into it.
        adHeader = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_search_list_header_ad, null);
        listView = (ListView) view.findViewById(R.id.thrending_lv);
        // The header is added here, before initAdapter sets the adapter, and it sits at list
        // position 0 ahead of the songs.
        listView.addHeaderView(adHeader);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.refresh_load_more);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        loadTracks() ;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public void initRefresh() {
        // Routes pull-down and load-more gestures to the two delegate methods below, and both of
        // them reload through loadTracks.
        refreshLayout.setDelegate(this);
        cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder refreshHolder = new cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder(getContext(), true);

        refreshHolder.setPullDownRefreshText(getResources().getString(R.string.Load_finish));
        refreshHolder.setRefreshingText(getResources().getString(R.string.Load_ing));
        refreshHolder.setReleaseRefreshText(getString(R.string.Refreshing_rease));
        refreshHolder.setLoadingMoreText(getResources().getString(R.string.Load_more));

        refreshLayout.setRefreshViewHolder(refreshHolder);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Each load-more fetches the whole chart again with a bigger limit rather than appending a
        // page: 21, then 42, then 63 items.
        limit += 21;

        loadTracks() ;

        return true;
    }

    public void initAdapter() {
        // The adapter holds this same list object, so handleResult clears and refills it in place
        // instead of replacing it.
        songs = new ArrayList<>() ;
        adapter = new SongAdapter(getContext(), songs, this);

        listView.setAdapter(adapter);
    }

    public void loadTracks() {
       Map<String,String> param = new HashMap<>();
       // Country comes from saved preferences, empty when unset; it goes with musicType on every
       // request event, retries included.
       country =  (String) CommonUtils.getPreference(MainApplacation.appContext,"config","location_info",String.class,"");
       param.put("country",country);
       param.put("MusicType",musicType);
        MobclickAgent.onEvent(getContext(),"request_music_data_count",param);
        // The first and second attempts (retryCount 0 or 1) use a random id from the remote list
        // when it has any; the third attempt, after two failures, uses the fixed id.
        if (retryCount <= 1) {
            cachedClientIds = CommonUtils.getRemoteSoundClientIds(getContext());
            if (cachedClientIds != null && cachedClientIds.size() > 0) {
                // onError removes this id from the list if the request fails.
                clientIndex = new Random().nextInt(cachedClientIds.size());
                clientId = cachedClientIds.get(clientIndex);
            } else {
                clientId = "YOUR_SOUNDCLOUD_CLIENT_ID";
            }
        } else {
            clientId = "YOUR_SOUNDCLOUD_CLIENT_ID";
        }


        // 创建OkHttpClient
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    private Response response;

                    private void handleResponse(Interceptor.Chain chain, Request req) throws IOException {
                        response = chain.proceed(req);
                        responseCode = response.code();
                        Map<String, String> param = new HashMap<>();
                        countryProvider = new LocationInfo(MainApplacation.appContext);
                        param.put("country", countryProvider.getCountry());

                        reportResponseCode(param, responseCode);

                    }

                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // 通过HttpUrl对象设置查询参数
                        Request original = chain.request();
                        // Keeps the original scheme and host and appends client_id, read from the
                        // field as the latest loadTracks set it.
                        requestBuilder = original.url()
                                .newBuilder()
                                .scheme(original.url().scheme())
                                .host(original.url().host())
                                .addQueryParameter("client_id", clientId);

                        request = original.newBuilder()
                                .method(original.method(), original.body())
                                .url(requestBuilder.build())
                                .build();

                        handleResponse(chain, request);

                        // 返回请求结果: the response handleResponse already fetched, as OkHttp
                        // allows one request per chain
                        return response;
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonUtils.applyServer(getContext(), "https://api-v2.soundcloud.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();

        MusicApi musicApi  = retrofit.create(MusicApi.class);

        // URLDecoder turns each %25 into %, so for all-music the genre argument becomes
        // soundcloud%3Agenres%3Aall-music.
        String genre = "soundcloud%253Agenres%253A" + musicType;
        try {
            genre = URLDecoder.decode(genre,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Requests run on the io scheduler given to the call adapter, and results arrive on the
        // main thread, so handleResult can touch the list and adapter directly.
        musicApi.getTrendingCharts(genre, limit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    public void handleResult(ThreadingItem data) {
                        List<SongItem> temp = data.getCollection() ;
                        List<SongItem> songItems = new ArrayList<>();

                        // Every song gets the same kind, taken from the response rather than from
                        // the song: null becomes "null", "track" becomes "fromSearchActivity", and
                        // any other value is copied.
                        for (SongItem song : temp) {
                            if (data.getKind() != null) {
                                if (!"track".equals(data.getKind())) {
                                    song.setKind(data.getKind());
                                } else {
                                    song.setKind("fromSearchActivity");
                                }
                            } else {
                                song.setKind("null");
                            }
                            songItems.add(song) ;
                        }

                        Message msg = handler.obtainMessage() ;
                        msg.what = 998 ;
                        handler.sendMessage(msg) ;

                        // Must run before songs is cleared. It records which positions of the old
                        // list were favourite, and the loop below marks the same positions in the
                        // new list, so a favourite at row 3 marks whatever track is now at row 3.
                        collectFavorites();


                        songs.clear();
                        songs.addAll(songItems);

                        for(int i = 0; i < songs.size(); i++) {
                            if(favoriteIndexes.contains(i)) {
                                songs.get(i).getTrack().setFavorite(true);
                            }
                        }

                        // Queued rather than run at once, so the redraw happens after this
                        // callback returns.
                        handler.sendEmptyMessage(999);

                        tracks.clear();

                        // tracks is rebuilt from the same Track objects with each song's kind
                        // copied onto them, so the playlist later handed to PlayService follows
                        // row order.
                        for(SongItem song: songs) {
                            Track track = song.getTrack();
                            track.setKind(song.getKind());

                            tracks.add(track);
                        }
                        retryCount = 0;
                        System.gc();
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // From a fresh load: failure one sets 1 and retries with a random id,
                            // failure two sets 2 and retries with the fixed id, and failure three
                            // sets 3 and stops.
                            retryCount ++;

                            // 删除clientId
                            if (cachedClientIds != null) {
                                // remove(Object) drops the id this request used, wherever it now
                                // is, and nothing when the fixed id was used.
                                cachedClientIds.remove(clientId);
                            }

                            if (retryCount <= 2) {
                                loadTracks();
                            } else {
                                // no retry follows: hide the spinner and end the refresh and
                                // load-more animations, as a loaded list does
                                handler.sendEmptyMessage(998);
                                handler.sendEmptyMessage(999);
                            }
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onNext(Object threadingItem) {
                        handleResult((ThreadingItem) threadingItem) ;
                    }
                });
    }

    public void collectFavorites() {
        // Scans the current songs in order and stores the indexes of favourite tracks;
        // handleResult calls it just before swapping in new data.
        favoriteIndexes.clear();
        int len = songs.size();
        for(int i = 0; i < len; i++) {
            if(songs.get(i).getTrack().isFavorite()) {
                favoriteIndexes.add(i);
            }
        }
    }

    public  BGARefreshLayout getRefreshLayout() {
       return refreshLayout ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // category must be set through setCategory before the view is created; any value other
        // than the two trending names becomes the genre after TextFormatUtils.filterLetters.
        if("Trending Music".equals(category)) {
            musicType = "all-music";
        } else if("Trending Audio".equals(category)) {
            musicType = "all-audio";
        } else {
            musicType = TextFormatUtils.filterLetters(category);
        }

        // Maps the position argument onto ad slots 50 to 54: position 7 gives 7 % 5 + 50 = 52. A
        // missing position key reads as 0, giving slot 50.
        adSlot = getArguments().getInt("position") % 5 + 50;

        rootView = inflater.inflate(R.layout.fragment_base, container, false);

        // Order matters: the views must exist before loadAd fills adHeader, and the refresh layout
        // and adapter must be set up before loadTracks, whose result uses songs, adapter and
        // refreshLayout.
        initViews(rootView);

        try {
            loadAd();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        initRefresh() ;

        initAdapter() ;

        loadTracks() ;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // PlayService was also started, so unbinding leaves it playing.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Frees the ad slot together with the view; onResume asks for an ad again through
        // tryShowAd.
        AdCacheService.releaseSlot(adSlot);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getContext());
        // Shows the slot's ad again on return, and the redraw that follows rebuilds the rows from
        // the songs' current fields.
        AdCacheService.tryShowAd(adSlot, adHeader);

        adapter.notifyDataSetChanged();
    }
}
