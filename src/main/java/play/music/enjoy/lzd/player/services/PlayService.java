/*
 * A background service that owns the MediaPlayer and a static playlist shared with the rest of the
 * app; it registers itself in PlayerManager when created. playTrack picks an index and starts a
 * worker thread. That thread calls fetchPlayUrl, waits until the OkHttp callback either stores a
 * PlayBean or sets loadFailed, then prepares a fresh MediaPlayer asynchronously and starts it in
 * the prepared listener. togglePlayback, playNext, playPrevious, pause and resume change playback
 * state, and start actions, widget events, audio focus and completion call into them. Each chosen
 * track is added to a database table of recent plays that is capped near thirty rows, and that
 * table seeds the playlist on create.
 */
package play.music.enjoy.lzd.player.services;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import play.music.enjoy.lzd.player.MainApplacation;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.playback.PlayerCallback;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.PlayBean;
import play.music.enjoy.lzd.player.models.PlayModeEnum;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.receivers.MediaButtonReceiverX;
import play.music.enjoy.lzd.player.receivers.NoisyAudioStreamReceiver;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import play.music.enjoy.lzd.player.utils.PreferenceStore;
import play.music.enjoy.lzd.player.utils.SystemUtils;


public class PlayService extends Service implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener {
	/**
	 * Set to true while the URL wait runs with a callback attached. It is cleared in onPrepared,
	 * but only when a callback exists.
	 */
	public static boolean loading = false;
	/**
	 * Static, so setPlaylist can replace it without an instance, and every instance shares the
	 * same list.
	 */
	private static List<Track> playlist = new ArrayList<>();
	/**
	 * When true, the next start that is really playing shows the foreground notification and
	 * clears the flag. setPlaylist, playNext and playPrevious set it again.
	 */
	private static boolean newPlaylist = true;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
	/**
	 * Position in playlist. playTrack wraps out-of-range values before storing them here.
	 */
	private int currentIndex = 0;
	private Track currentTrack;
	private PlayerCallback callback;
	private AudioManager audioManager;
	private NotificationManager notificationManager;
	private TrackListener trackListener;
	/**
	 * True only after pause(), and startPlaying clears it. isPaused uses it to tell a paused track
	 * from one that has not started.
	 */
	private boolean paused = false;
	private boolean pausedForFocus = false;
	/**
	 * Message 0 reports the position every 100 ms and re-sends itself; only pause's
	 * removeCallbacksAndMessages stops it. Message 911 shows the failure toast here, because
	 * fetchPlayUrl's callbacks run off the main thread.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (isPlaying() && callback != null) {
						callback.onProgressUpdate(mediaPlayer.getCurrentPosition());
					}
					progressHandler.sendEmptyMessageDelayed(0, 100);
					break;
				case 911:
					Toast.makeText( getApplicationContext(), "music address is not available", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * Both are volatile because the OkHttp callback thread writes them and the waiting worker
	 * thread reads them.
	 */
	private volatile boolean loadFailed =false;
	private volatile PlayBean playBean;
	/**
	 * The loop in playTrack compares this with the new playUrl by reference, not by content.
	 */
	private String lastPlayUrl;

	/**
	 * Failed requests for the current track; playTrack resets it to 0. While it is at most 1,
	 * fetchPlayUrl picks from the remote client id list.
	 */
	private int failCount =0;

	private ArrayList<String> clientIds;
	private String clientId;
	private int clientIndex;


	private ComponentName mediaButtonReceiver;
	private MusicBeanDao musicBeanDao;
	private ArrayList<MusicBean> recentBeans;

	/**
	 * Starts the service with the given action; onStartCommand acts on three action strings and
	 * ignores the rest.
	 */
	public static void sendAction(Context context, String action) {
		Intent intent = new Intent(context, PlayService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	private void restorePosition(Intent intent) {
		// Without the extra, the index becomes 1.
		currentIndex = intent.getIntExtra("currentPosition", 1);
	}

	/**
	 * Stores the caller's list itself, and marks that the next start should show the notification
	 * again.
	 */
	public static void setPlaylist(ArrayList<Track> list) {
		playlist = list;
		newPlaylist = true;
		SystemUtils.isFirstUpdate = true;
	}

	private void showNotification(Track track) {
		// The notification is cancelled and re-posted under the same id 102, so it is rebuilt for
		// the given track. onCreate passes null.
		notificationManager.cancel(102);
		Notification notification = SystemUtils.createNotification(this, track);
		startForeground(102, notification);

	}

	/**
	 * isRecent reloads recentBeans before the insert, so the size check sees the count without the
	 * new row. Example: with 30 recent rows, a new track is inserted as row 31 and the first row
	 * in query order is deleted, leaving 30. A track already in the table changes nothing.
	 */
	private void recordRecent(int index) {
		Track track = playlist.get(index);
		String  json=new Gson().toJson(track);
		if (!isRecent(track.getId()))
		{
			musicBeanDao.insert(new MusicBean(null, track.getId(),
					track.getTitle(), track.getUser().getUsername(),track.getArtwork_url(),track.getLisNum(),track.getPlayNum(),false,"recent", json));
			if (recentBeans.size()>=30){
				MusicBean del = recentBeans.remove(0);
				musicBeanDao.deleteInTx(new MusicBean[]{del});
			}
		}
	}

	private boolean isRecent(long track_id) {
		// Besides answering the lookup, this query refreshes the recentBeans field that
		// recordRecent uses for the cap.
		recentBeans = (ArrayList<MusicBean>) musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq("recent")).list();
		for(MusicBean recentBean:recentBeans){
			if (recentBean.getMusicId()==track_id) {
						return true;
					}
		}
		return false;
	}

	public static List<Track> getPlaylist() {
		return playlist;
	}




	private void registerEarphoneListener() {
		// Runs again on each start, each granted focus request and each start command.
		mediaButtonReceiver=new ComponentName(MainApplacation.appContext.getPackageName(), MediaButtonReceiverX.class.getName());
		Log.e("initEarphoneListener", mediaButtonReceiver.toString());
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
	}



	/**
	 * resume and onPrepared both come through here. The notification appears only once the player
	 * reports it is playing and newPlaylist is set. The media button receiver is re-registered
	 * only when focus is granted, while the noisy receiver is registered on every call.
	 */
	private void startPlaying() {
		mediaPlayer.start();
		paused = false;
		progressHandler.sendEmptyMessageDelayed(0, 100);
		if (mediaPlayer.isPlaying()) {
			if (newPlaylist) {
				showNotification(currentTrack);
				newPlaylist = false;
			}
		}
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			registerEarphoneListener();
		}
		// pause() unregisters this receiver; onDestroy tries again and swallows the error.
		registerReceiver(noisyReceiver, noisyFilter);
	}

	private void cancelCountdown() {
		// The countdown runnable is posted on progressHandler, so it is removed from there.
		progressHandler.removeCallbacks(countdown);
	}

	private void initDatabase() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "music_db", null);
		SQLiteDatabase writableDatabase = helper.getWritableDatabase();
		musicBeanDao = new DaoMaster(writableDatabase).newSession().getMusicBeanDao();
	}

	/**
	 * Returns -1 for an empty playlist; otherwise it returns the wrapped index at once, before any
	 * loading finishes. Example: with 5 tracks, position 5 becomes 0 and any negative position
	 * becomes 4.
	 */
	public int playTrack(int position) {
		if (playlist.isEmpty()) {
			return -1;
		}
		if (position < 0) {
			position = playlist.size() - 1;
		} else if (position >= playlist.size()) {
			position = 0;
		}
		currentIndex = position;
		System.out.println(currentIndex);
		currentTrack = playlist.get(currentIndex);
		if (callback != null) {
			callback.onTrackChanged(currentTrack);
		}
		// The class-level lock makes overlapping playTrack calls do their fetch-and-prepare one at
		// a time.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					synchronized (PlayService.class) {
						mediaPlayer.reset();
						failCount = 0;
						// fetchPlayUrl returns at once; its result arrives only through playBean
						// or loadFailed.
						fetchPlayUrl(currentTrack.getId());
						// wait until fetchPlayUrl delivers a new play url or reports a failure
						while (true) {
							if (callback != null) {
								callback.onLoading(true);
								PlayService.loading = true;
							}
							// When a failure sets loadFailed, the loop exits without preparing,
							// and the prepared listener below is not attached.
							if (!loadFailed) {
								if (playBean != null && lastPlayUrl != playBean.playUrl) {
									// A new MediaPlayer is created for each url, so the completion
									// listener is attached again here. The previous one is released.
									MediaPlayer previous = mediaPlayer;
									mediaPlayer = null;
									previous.release();
									mediaPlayer = new MediaPlayer();
									mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
									mediaPlayer.setDataSource(playBean.playUrl);
									lastPlayUrl = playBean.playUrl;
									mediaPlayer.prepareAsync();
									mediaPlayer.setOnCompletionListener(PlayService.this);
									break;
								} else
									continue;
							} else {
								break;
							}
						}
					}
					// The prepared listener starts playback, then notifies the callback, then the
					// track listener, then the widget.
					if (!loadFailed) {
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								startPlaying();
								if (callback != null) {
									callback.onTrackStarted(currentTrack);
								}
								if (callback != null) {
									callback.onLoading(false);
									loading = false;

								}
								if (trackListener != null) {
									trackListener.onTrackPrepared(currentTrack);
								}
								sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
							}
						});
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();


		// Runs as soon as the thread is started, so the saved id and the recent entry name the
		// chosen track even if its URL later fails.
		PreferenceStore.setMusicId(currentTrack.getId());
		recordRecent(position);
		return currentIndex;
	}

	/**
	 * Pauses if playing, resumes if paused, and otherwise starts the current index.
	 * onPlayStateChanged is reported in every case; the screens read isPlaying there to redraw
	 * the play button.
	 */
	public void togglePlayback() {
		// Refreshes the widget and the notification before the state changes below.
		sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		// The flag is cleared together with the unregister, so the next call does not unregister
		// the same receiver twice.
		if(SystemUtils.receiverRegistered){
			unregisterReceiver(SystemUtils.buttonReceiver);
			SystemUtils.receiverRegistered =false;
		}
		showNotification(getCurrentTrack());
		if (isPlaying()) {
			pause();
		} else if (isPaused()) {
			resume();
		} else if (playlist.size() > 0) {
			playTrack(getCurrentIndex());
		}
		if (callback != null) {
			callback.onPlayStateChanged();
		}
	}


	/**
	 * Example of the id choice: the first request (failCount 0) and the first retry (failCount 1)
	 * use a random id from the remote list, which loses each failed id. The second retry
	 * (failCount 2) uses the fixed id. A third failure makes failCount 3, which stops the retries.
	 */
	public void fetchPlayUrl(final long musicId) {
		loadFailed=false;
		if (failCount<=1){
			clientIds=CommonUtils.getRemoteSoundClientIds(this);
			if (clientIds!=null&&clientIds.size()>0){
				Random random = new Random();
				clientIndex = random.nextInt(clientIds.size());
				clientId = clientIds.get(clientIndex);
			}else {
				clientId="YOUR_SOUNDCLOUD_CLIENT_ID";
			}
		}else{
			clientId="YOUR_SOUNDCLOUD_CLIENT_ID";
		}
		String parent="https://api.soundcloud.com/i1/tracks/"+musicId;
		String child="/streams?client_id="+clientId;
		String url=CommonUtils.applyServer(this, parent+child);
		OkHttpClient okHttpClient;
		okHttpClient=new OkHttpClient();
		Request request=new Request.Builder()
				.url(url).build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On failure, drops the id that was used and retries the same musicId until the
				// fixed id has failed too; then the toast shows and loadFailed ends the wait in
				// playTrack.
				failCount++;
				if (clientIds!=null){
					clientIds.remove(clientId);
				}
				if (failCount>2){
					progressHandler.sendEmptyMessage(911);
					loadFailed=true;
					return;
				}
				fetchPlayUrl(musicId);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A body that parses to null, or that has no playUrl, shows the toast, moves on
				// with playTrack(currentIndex+1) and sets loadFailed to end the earlier wait.
				String json = response.body().string();
				PlayBean playBean= new Gson().fromJson(json,PlayBean.class);
				if (playBean==null){
					progressHandler.sendEmptyMessage(911);
					playTrack(currentIndex+1);
					loadFailed=true;
				}else {
					if (playBean.playUrl==null){
						progressHandler.sendEmptyMessage(911);
						playTrack(currentIndex+1);
						loadFailed=true;
					}else {
						// Storing the bean is what lets the waiting loop in playTrack prepare the
						// player.
						PlayService.this.playBean=playBean;
						System.out.println("即将播放的音乐地址是:"+PlayService.this.playBean.playUrl);
					}
				}
			}
		});
	}
	public void setCallback(PlayerCallback callback) {
		this.callback = callback;
	}

	public void setTrackListener(TrackListener trackListener) {
		this.trackListener = trackListener;
	}

	/**
	 * Returns -1 when nothing is playing. Clearing all handler messages also stops the progress
	 * loop and removes the countdown runnable and any pending toast.
	 */
	public int pause() {
		if (!isPlaying()) {
			return -1;
		}

		mediaPlayer.pause();
		paused = true;
		progressHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(noisyReceiver);
		if (callback != null) {
			callback.onPlayStateChanged();
		}
		return currentIndex;
	}

	/**
	 * Returns -1 if already playing; otherwise playback restarts through startPlaying.
	 */
	public int resume() {
		if (isPlaying()) {
			return -1;
		}
		startPlaying();
		if (callback != null) {
			callback.onPlayStateChanged();
		}
		return currentIndex;
	}

	/**
	 * The index comes from the play mode, and playTrack wraps it. LOOP goes one ahead, so with 4
	 * tracks index 3 becomes 4, then 0. SHUFFLE picks any index, possibly the current one. ONE
	 * replays the current index. Any other mode also steps ahead. With an empty list, playTrack
	 * returns -1.
	 */
	public int playNext() {
		sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		if(SystemUtils.receiverRegistered){
			unregisterReceiver(SystemUtils.buttonReceiver);
			SystemUtils.receiverRegistered =false;
		}
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		int playMode;
		playMode = PreferenceStore.getPlayMode();
		PlayModeEnum playModeEnum = PlayModeEnum.valueOf(playMode);
		// The callback receives the old currentTrack here; playTrack then reports the new one.
		if (callback != null) {
			callback.onTrackChanged(currentTrack);
		}
		newPlaylist = true;
		SystemUtils.isFirstUpdate = true;
		int playPosition=0;
		switch (playModeEnum) {
			case LOOP:
				playPosition = currentIndex + 1;
				break;
			case SHUFFLE:
				if (playlist.size() > 0) {
					Random random = new Random();
					playPosition = random.nextInt(playlist.size());
				}
				break;
			case ONE:
				playPosition = currentIndex;
				break;
			default:
				return playTrack(currentIndex + 1);
		}



		return  playTrack(playPosition);
	}


	/**
	 * Mirrors playNext, except that LOOP steps back. Example: index 0 gives -1, which playTrack
	 * wraps to the last track.
	 */
	public int playPrevious() {
		sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		mediaPlayer.reset();
		int playMode;
		playMode = PreferenceStore.getPlayMode();
		PlayModeEnum playModeEnum = PlayModeEnum.valueOf(playMode);
		if (callback != null) {
			callback.onTrackChanged(currentTrack);
		}
		// As in playNext, the next start shows the notification again.
		newPlaylist = true;
		SystemUtils.isFirstUpdate = true;
		int playPosition= 0;
		switch (playModeEnum) {
			case LOOP:
				System.out.println(currentIndex - 1);
				playPosition = currentIndex - 1;
				break;
			case SHUFFLE:
				if (playlist.size() > 0) {
					Random random = new Random();
					playPosition = random.nextInt(playlist.size());
				}
				break;
			case ONE:
				playPosition = currentIndex;
				break;
			default:
				return playTrack(currentIndex - 1);
		}

		return playTrack(playPosition);
	}

	/**
	 * The null check covers the moment in playTrack when mediaPlayer is set to null while the
	 * player is swapped.
	 */
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public boolean isPaused() {
		return mediaPlayer != null && paused;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Track getCurrentTrack() {
		return currentTrack;
	}

	/**
	 * Order: pause, cancel the countdown, reset and release the player, drop the notification,
	 * clear PlayerManager's reference, stop the service. The countdown calls this when time runs
	 * out.
	 */
	public void release() {
		pause();
		cancelCountdown();
		mediaPlayer.reset();
		mediaPlayer.release();
		notificationManager.cancel(102);
		PlayerManager.setPlayService(null);
		stopSelf();
	}

	private long remainingTime;

	/**
	 * Each run subtracts 1000 ms and re-posts itself while time remains. Example: 3000 reports
	 * 2000, then 1000, and the third run reaches 0 and calls release().
	 */
	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			remainingTime -= 1000;
			if (remainingTime > 0) {
				if (callback != null) {
					callback.onTimer(remainingTime);
				}
				progressHandler.postDelayed(this, 1000);
			} else {
				release();
			}
		}
	};

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public Handler getProgressHandler() {
		return progressHandler;
	}

	/**
	 * A loss pauses playback only while playing and lets the earphone listener go; the gain that
	 * follows resumes only what that loss paused, and resuming asks for focus again.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// All four gain kinds are handled alike, and so are the three loss kinds; a can-duck loss
		// pauses rather than lowering the volume.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
				if (currentTrack != null && pausedForFocus)
					togglePlayback();
				pausedForFocus = false;
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Recorded before toggling, because togglePlayback changes what isPlaying returns.
				pausedForFocus = isPlaying();
				if (isPlaying()) {
					togglePlayback();
					audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
				}

				break;

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind resets currentIndex from the intent and returns a new binder bound to this
		// service.
		restorePosition(intent);
		return new LocalBinder();
	}

	public class LocalBinder extends Binder {
		public PlayService getService() {
			return PlayService.this;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion follows the play mode, so in ONE mode the same track's URL is fetched and
		// prepared again.
		playNext();
	}

	@Override
	public void onCreate() {
		// Registers with PlayerManager before the database is opened. The playlist is replaced
		// with the recent tracks only when the table has rows, and the foreground notification is
		// shown with no track. The local recentBeans hides the field of the same name.
		super.onCreate();
		Log.i("Service", "onCreate: " + getClass().getSimpleName());
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mediaPlayer.setOnCompletionListener(this);
		noisyFilter.setPriority(1000);
		PlayerManager.setPlayService(this);
		initDatabase();
		ArrayList<MusicBean> recentBeans = (ArrayList<MusicBean>) musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq("recent")).list();
		if (recentBeans.size() > 0) {
			playlist = PlayerManager.toTracks(recentBeans);
		}
		showNotification(null);


		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Replaces the audio manager fetched above with one from the application context before
		// focus is requested.
		audioManager= (AudioManager) MainApplacation.appContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(PlayService.this,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		registerEarphoneListener();
	}


	@Override
	public void onDestroy() {
		// The reference is cleared first, so components that look up the service stop reaching it
		// before the player is released.
		PlayerManager.setPlayService(null);
		super.onDestroy();
		mediaPlayer.release();
		audioManager.abandonAudioFocus(this);
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example after pause(); the catch ignores it.
		try {
			unregisterReceiver(noisyReceiver);
		} catch (Exception e) {
		}
		Log.i("Service", "onDestroy: " + getClass().getSimpleName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, a null action or an unknown action does nothing here; media buttons are
		// re-registered either way. START_NOT_STICKY means the system does not recreate the
		// service after killing it unless a new start arrives.
		if (intent!=null){
			if (intent.getAction()!=null){
				switch (intent.getAction()){
					case "me.wcy.music.ACTION_MEDIA_PLAY_PAUSE":
						togglePlayback();
						break;
					case "me.wcy.music.ACTION_MEDIA_NEXT":
						playNext();
						break;
					case "me.wcy.music.ACTION_MEDIA_PREVIOUS":
						playPrevious();
						break;

				}
			}
		}
		registerEarphoneListener();
		return START_NOT_STICKY;
	}



	/**
	 * Called from the prepared listener, after playback has started and the callback has been
	 * notified.
	 */
	public interface TrackListener {
		void onTrackPrepared(Track track);
	}
}
