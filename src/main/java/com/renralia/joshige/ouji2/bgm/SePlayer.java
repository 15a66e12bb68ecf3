/*
 * Singleton that plays one-shot sound effects, each on its own MediaPlayer kept in players until
 * it completes or stopPlay runs. The effective volume is playVolume times the in-app setting,
 * which is read lazily from Preference on the first play and written back by setVolume.
 */
package com.renralia.joshige.ouji2.bgm;

import android.media.MediaPlayer;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.ouji2.util.ResIdGetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 効果音再生(シングルトン).
 * rawリソースの効果音を1回再生する。複数の効果音は重ねて鳴る。メインスレッドから呼び出すこと。
 */
public class SePlayer {

	private static SePlayer instance = new SePlayer();

	// 再生中の効果音
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	// アプリ内設定の効果音音量(未読込はnull)
	private Float settingVolume;

	// 次に再生する効果音の音量
	private float playVolume = 1.0f;

	// true:再生前に再生中の効果音を止める
	private boolean isStopPlayingSound;

	private SePlayer() {
	}

	public static SePlayer getInstance() {
		return instance;
	}

	/**
	 * 効果音再生.
	 *
	 * @param name 効果音のrawリソース名
	 */
	public void startPlay(String name) {
		// When the flag is set, every current effect is stopped and released before the new one
		// starts, so sounds never overlap.
		if (isStopPlayingSound) {
			stopPlay();
		}
		// Uses the same raw resource lookup as the background music; an id of 0 plays nothing.
		int id = ResIdGetter.getBgmId(name);
		if (id == 0) {
			return;
		}
		// 再生できない場合はnull
		final MediaPlayer player = MediaPlayer.create(App.getInstance(), id);
		if (player == null) {
			return;
		}
		// For example, playVolume 0.5 and a setting of 0.8 give 0.4 on both channels.
		float v = playVolume * getSettingVolume();
		player.setVolume(v, v);
		// Effects do not loop, so completion removes the player from the list and frees it.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				players.remove(mp);
				mp.release();
			}
		});
		players.add(player);
		player.start();
	}

	/**
	 * 再生中の効果音をすべて止める.
	 */
	public void stopPlay() {
		// Releases every tracked player; the list is cleared only after the loop, so the iteration
		// is not modified.
		for (MediaPlayer player : players) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		players.clear();
	}

	/**
	 * アプリ内設定の効果音音量を設定して保存する(再生中の効果音にも反映).
	 *
	 * @param volume 0.0～1.0
	 */
	public void setVolume(float volume) {
		settingVolume = volume;
		Preference.saveAppliSeVolume(String.valueOf(volume));
		// Reapplies the new setting to sounds already playing, using the current playVolume, which
		// may differ from the one they started with.
		float v = playVolume * volume;
		for (MediaPlayer player : players) {
			player.setVolume(v, v);
		}
	}

	/**
	 * 次に再生する効果音の音量を書き換える(アプリ内設定の音量に掛けて使う).
	 *
	 * @param volume 0.0～1.0
	 */
	public void rewriteVolume(float volume) {
		// Only later plays use this value; sounds already playing keep their volume.
		playVolume = volume;
	}

	/**
	 * 再生方法の設定.
	 *
	 * @param isStopPlayingSound true:再生前に再生中の効果音を止める
	 */
	public void setSoundPlayStatus(boolean isStopPlayingSound) {
		this.isStopPlayingSound = isStopPlayingSound;
	}

	private float getSettingVolume() {
		if (settingVolume == null) {
			String saved = Preference.getAppliSeVolume();
			// An empty stored value gives full volume 1.0; otherwise the stored text is parsed,
			// and the result is cached for later calls.
			settingVolume = saved.equals("") ? 1.0f : Float.parseFloat(saved);
		}
		return settingVolume;
	}
}
