package com.renralia.joshige.ouji2.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.BaseActivity;
import com.renralia.joshige.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(AppTestRunner.class)
public class BgmPlayerTest {

	@Test
	public void theTopScreensBgmGoesOnAcrossScreensAndPausesInTheBackground() {
		StandInServer.start();
		List<MediaPlayer> players = new ArrayList<>();
		// Every media source reports a 60000 ms duration with no preparation delay, so the shadow
		// player accepts the source instead of rejecting unknown media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Collects every MediaPlayer constructed, so the test can tell that the return reuses the
		// first player rather than creating another.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		ActivityController<AppTopActivity> top = Robolectric.buildActivity(AppTopActivity.class).setup();
		assertEquals(1, players.size());
		MediaPlayer bgm = players.get(0);
		assertTrue(bgm.isPlaying());
		assertTrue(bgm.isLooping());

		// the next screen opens over the top screen: the BGM goes on
		top.pause();
		ActivityController<BaseActivity> next = Robolectric.buildActivity(BaseActivity.class).setup();
		// The top screen stops only after the next screen is set up, as Android orders it, so this
		// checks that stopping a covered screen leaves the music on.
		top.stop();
		assertTrue(bgm.isPlaying());

		// the app goes to the background: paused, and on its return resumed
		next.pause().stop();
		assertFalse(bgm.isPlaying());
		next.restart().start().resume();
		assertTrue(bgm.isPlaying());
		assertEquals(1, players.size());
	}
}
