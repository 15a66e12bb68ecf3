/*
 * Singleton that loops one background track at a time through a single MediaPlayer; startPlay,
 * stopPlay and fadeOutStop replace or release it, and the stored volume is applied to each new
 * player. fadeOutStop detaches the current player, so a new track can start while the old one
 * fades out on the main looper.
 */
package com.renralia.joshige.ouji2.bgm;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.util.ResIdGetter;

/**
 * BGM再生(シングルトン).
 * rawリソースのBGMをループ再生する。メインスレッドから呼び出すこと。
 */
public class BgmPlayer {

	/** フェードアウトの段数 */
	private static final int FADE_STEPS = 10;
	/** フェードアウトの1段の間隔(ミリ秒) */
	private static final long FADE_INTERVAL = 100;

	private static BgmPlayer instance = new BgmPlayer();

	private MediaPlayer mediaPlayer;

	// 再生中のBGM名
	private String playingName;

	// 音量
	private float volume = 1.0f;

	private BgmPlayer() {
	}

	public static BgmPlayer getInstance() {
		return instance;
	}

	/**
	 * BGM再生開始. 同じBGMを再生中ならそのまま続ける。
	 *
	 * @param name BGMのrawリソース名
	 */
	public void startPlay(String name) {
		// The same name with an existing player keeps playing from where it is; a paused player
		// with that name stays paused.
		if (mediaPlayer != null && name.equals(playingName)) {
			return;
		}
		stopPlay();

		// An id of 0 means no such resource; the old track has already been stopped, so silence
		// follows.
		int id = ResIdGetter.getBgmId(name);
		if (id == 0) {
			return;
		}
		// 再生できない場合はnull
		mediaPlayer = MediaPlayer.create(App.getInstance(), id);
		if (mediaPlayer == null) {
			return;
		}
		playingName = name;
		mediaPlayer.setLooping(true);
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.start();
	}

	/**
	 * 音量を書き換える(再生中のBGMにも反映).
	 *
	 * @param volume 0.0～1.0
	 */
	public void rewriteVolume(float volume) {
		this.volume = volume;
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * 一時停止.
	 */
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 一時停止したBGMを再開.
	 */
	public void resume() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * 再生終了.
	 */
	public void stopPlay() {
		if (mediaPlayer != null) {
			release(mediaPlayer);
			mediaPlayer = null;
			playingName = null;
		}
	}

	/**
	 * フェードアウトして再生終了. フェード中に次のBGMを再生してもよい。
	 */
	public void fadeOutStop() {
		if (mediaPlayer == null) {
			return;
		}
		final MediaPlayer fading = mediaPlayer;
		// Fade trace: with a volume of 0.8, the runs set 0.72, 0.64 … 0.08 over nine steps 100 ms
		// apart, and the tenth run (step 0) releases the player.
		final float startVolume = volume;
		// Detached here, so stopPlay and rewriteVolume no longer reach the fading player.
		mediaPlayer = null;
		playingName = null;

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			private int step = FADE_STEPS;

			@Override
			public void run() {
				step--;
				if (step <= 0) {
					release(fading);
					return;
				}
				float v = startVolume * step / FADE_STEPS;
				fading.setVolume(v, v);
				handler.postDelayed(this, FADE_INTERVAL);
			}
		});
	}

	/**
	 * Stops only a playing player, then always releases it; a released player must not be used
	 * again.
	 */
	private static void release(MediaPlayer player) {
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
	}
}
