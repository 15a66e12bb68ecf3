package com.renralia.joshige.ouji2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.StandInServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(AppTestRunner.class)
public class MoviePlayerActivityTest {
	@After
	public void resetStatics() {
		new WebviewActivityTest().resetStatics();
	}

	WebviewActivity webview;
	WebView web;

	@Before
	public void setUp() {
		StandInServer.start();
		// These are set before the activity is built, so that WebviewActivity starts from a known
		// state.
		BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		webview = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		web = webview.findViewById(R.id.webView);
	}

	String page(String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The movie screen that the web view started, if any. */
	Intent movieIntent() {
		// Drains started intents until one names MoviePlayerActivity. Other intents are dropped,
		// and null is returned if no movie screen was started.
		for (Intent i; (i = shadowOf(webview).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(MoviePlayerActivity.class.getName())) {
				return i;
			}
		}
		return null;
	}

	MoviePlayerActivity play(Intent intent) {
		return Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
	}

	static ShadowVideoView video(MoviePlayerActivity movie) {
		return shadowOf((VideoView) movie.findViewById(R.id.videoView));
	}

	/** The page's movie/play call plays the movie and answers the page when it has played. */
	@Test
	public void moviePlayServiceAnswersOnCompletion() {
		page("nativeapi://movie/play?callback=onMovie&params=%7B%22type%22%3A1%7D");
		MoviePlayerActivity movie = play(movieIntent());
		// These params choose the raw opmv resource, written as movie_path followed by its
		// resource id.
		assertEquals(App.getInstance().getString(R.string.movie_path) + R.raw.opmv, video(movie).getVideoURIString());
		movie.onBackPressed();
		// Back is ignored while the movie plays.
		assertFalse(movie.isFinishing());
		video(movie).getOnCompletionListener().onCompletion(null);
		String js = shadowOf(web).getLastLoadedUrl();
		// The answer is a javascript: URL calling NativeApi.success, ending with code '0'.
		assertTrue(js, js.startsWith("javascript:") && js.contains("NativeApi.success(") && js.endsWith("'0');}"));
		assertTrue(movie.isFinishing());
		// The web view drops its play service once it has answered.
		assertNull(webview.getMoviePlayServiceInstance());
	}

	@Test
	public void moviePlayServiceRejectsUnknownMovie() {
		// An unknown movie is answered at once with code '201', and no movie screen starts.
		assertTrue(page("nativeapi://movie/play?callback=onMovie&params=%7B%22type%22%3A0%7D").endsWith("'201');}"));
		assertNull(movieIntent());
	}

	/** A movie from the network shows the loading dialog until it is prepared. */
	@Test
	public void spinnerUntilPreparedAndTopScreenWhenAlone() throws Exception {
		page("nativeapi://movie/play?params=%7B%22path%22%3A%22http%3A%2F%2Flocalhost%3A18080%2Fsite%2Fop.mp4%22%7D");
		MoviePlayerActivity movie = play(movieIntent());
		// A network path shows the loading dialog as soon as the screen opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String path = video(movie).getVideoURIString();
		// Registering empty media info for the path lets Robolectric's MediaPlayer prepare it
		// without a network, giving the prepared listener a real player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo());
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		video(movie).getOnPreparedListener().onPrepared(player);
		// The prepared callback closes the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no web view involved, launch_nonmember makes completion open the top screen; any
		// resource URI serves as the path.
		Intent alone = new Intent().putExtra("movie_path", "android.resource://x/1").putExtra("launch_nonmember", true);
		movie = play(alone);
		video(movie).getOnCompletionListener().onCompletion(null);
		assertEquals(AppTopActivity.class.getName(), shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
	}
}
