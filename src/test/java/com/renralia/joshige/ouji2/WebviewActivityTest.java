package com.renralia.joshige.ouji2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.renralia.joshige.ouji2.notification.LocalPushSingleton;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.RegistrationEndpoints;
import com.renralia.joshige.standin.SitePages;
import com.renralia.joshige.standin.StandInServer;
import com.renralia.joshige.standin.StandInState;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class WebviewActivityTest {
	static final String SITE = "http://localhost:18080/site/";
	static final String JSG = "http://localhost:18080/joshige/";
	WebviewActivity activity;
	WebView web;
	String appId;

	@Before
	public void setUp() {
		StandInServer.start();
		BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
		BaseActivity.transfer = false;
		Preference.saveCallbackUrl(SITE + "top");
		// The session cookie that tests later expect in the CookieManager, the session text view
		// and the request headers.
		Preference.saveCookie("JSG_LOGIN_SESSION=s123");
	}

	/** The screens keep their state in statics, which outlive a test: leave them as at launch. */
	@After
	public void resetStatics() {
		BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
		BaseActivity.transfer = false;
		WebviewActivity.startNotify = true;
		WebviewActivity.popupBannerActive = false;
		// Puts the footer back to the site type, since footer pages switch it.
		com.renralia.joshige.ouji2.footer.FooterType.setFooterType(SITE);
	}

	void start() {
		// setup runs create, start and resume; idle then runs what they posted before the test
		// reads the WebView.
		activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		idle();
		web = activity.findViewById(R.id.webView);
		// Each expected top URL ends with this app id.
		appId = App.getEnvironmentHelper().getAppId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds, then the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	ShadowWebView sw() {
		return shadowOf(web);
	}

	WebViewClient client() {
		return sw().getWebViewClient();
	}

	/** Opens a link of the page as the WebView would: the app's client decides first. */
	boolean tap(String url) {
		// True means the app handled the URL itself and the WebView must not load it; idle runs
		// what the handling posted.
		boolean handled = client().shouldOverrideUrlLoading(web, url);
		idle();
		return handled;
	}

	Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		// The latest dialog, which may already be dismissed; the cast assumes an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(int which) {
		// Clicks on the latest dialog, so a test must not have shown another since; idle runs what
		// the click posted.
		dialog().getButton(which).performClick();
		idle();
	}

	/** The hrefs of a page that the stand-in server serves. */
	static List<String> links(String url) throws Exception {
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> links = new ArrayList<>();
		// Matches only single-quoted href attributes.
		Matcher m = Pattern.compile("href='([^']*)'").matcher(html);
		while (m.find()) {
			links.add(m.group(1));
		}
		return links;
	}

	static String link(List<String> links, String start) {
		for (String l : links) {
			if (l.startsWith(start)) {
				return l;
			}
		}
		// Fails naming the prefix when no href starts with it.
		throw new AssertionError(start);
	}

	@Test
	public void loadsTopWithCookieUserAgentAndCover() throws Exception {
		start();
		String top = SITE + "top?app_id=" + appId;
		// The start URL is the site's top with the app id added.
		assertEquals(top, sw().getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(top).contains("JSG_LOGIN_SESSION=s123"));
		assertTrue(web.getSettings().getUserAgentString().endsWith(activity.mJoshigeCommonIf.getUA()));
		assertEquals("お客様コード:s123", ((android.widget.TextView) activity.findViewById(R.id.sessionTextView)).getText());
		View cover = activity.findViewById(R.id.reloadView);
		// An sns id is saved before the page starts, so PageStartService has a user to register
		// the push token for.
		activity.mJoshigeCommonIf.setAppSnsId("sns-page");
		Preference.saveAppStartData(activity.mJoshigeCommonIf);
		client().onPageStarted(web, top, null);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// a site page starts PageStartService: the push token is registered for the user
		waitFor(() -> !RegistrationEndpoints.tokensOf("sns-page").isEmpty());
		client().onPageFinished(web, top);
		assertEquals(View.GONE, cover.getVisibility());
		// With noLoadingCoverFlag=1 a site page starts without showing the cover.
		client().onPageStarted(web, SITE + "mypage?noLoadingCoverFlag=1", null);
		assertEquals(View.GONE, cover.getVisibility());
	}

	@Test
	public void topUrlPerMode() {
		// TransferData with transfer set starts at transfer/start and relabels Button1.
		BaseActivity.urlMode = BaseActivity.TopUrlMode.TransferData;
		BaseActivity.transfer = true;
		start();
		assertEquals(JSG + "transfer/start?app_id=" + appId, sw().getLastLoadedUrl());
		assertEquals("戻る", ((Button) activity.findViewById(R.id.Button1)).getText());
		// TappedSupportButton loads no page, opens the support menu and hides the rules button.
		BaseActivity.urlMode = BaseActivity.TopUrlMode.TappedSupportButton;
		start();
		assertNull(sw().getLastLoadedUrl());
		assertEquals(View.VISIBLE, WebviewActivity.menupopupLayout.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rulesButton).getVisibility());
	}

	@Test
	public void networkErrorDialogReloads() {
		start();
		client().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", SITE + "top");
		idle();
		assertEquals("通信エラー", shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		// The dialog's positive button reloads the page once.
		assertEquals(1, sw().getReloadInvocations());
	}

	@Test
	public void notFoundGoesBackOrTop() {
		start();
		// A not-found error goes back while there is history; the second one, with none, loads the
		// top page instead.
		sw().setCanGoBack(true);
		client().onReceivedError(web, WebViewClient.ERROR_UNKNOWN, "not found", SITE + "gone");
		assertEquals(1, sw().getGoBackInvocations());
		client().onPageFinished(web, SITE + "gone");
		sw().setCanGoBack(false);
		web.loadUrl(SITE + "other");
		client().onReceivedError(web, WebViewClient.ERROR_UNKNOWN, "not found", SITE + "gone");
		assertEquals(SITE + "top?app_id=" + appId, sw().getLastLoadedUrl());
	}

	@Test
	public void sessionTimeoutDialogReloadsTop() throws Exception {
		start();
		java.lang.reflect.Field f = WebviewActivity.class.getDeclaredField("lastSiteLoadTime");
		f.setAccessible(true);
		// lastSiteLoadTime is set to 121 minutes ago, which the test takes as past the session
		// limit. Finishing a site page then shows a dialog whose positive button loads top.
		f.setLong(activity, System.currentTimeMillis() - 121 * 60 * 1000L);
		web.loadUrl(SITE + "mypage");
		client().onPageFinished(web, SITE + "mypage");
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SITE + "top?app_id=" + appId, sw().getLastLoadedUrl());
	}

	@Test
	public void optionsMenuAndBack() {
		start();
		activity.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(1, sw().getReloadInvocations());
		sw().setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, sw().getGoBackInvocations());
		activity.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void footerCommandsAndMaintenance() throws Exception {
		start();
		// the bar's image from the site (48 px wide) replaces the app's own
		View bar = activity.findViewById(R.id.footerBarLayout);
		// Polls, as the site's bar image arrives off the main thread; 48 px wide tells it from the
		// app's own.
		waitFor(() -> bar.getBackground().getIntrinsicWidth() == 48);
		activity.findViewById(R.id.Button3).performClick();
		assertEquals(View.VISIBLE, WebviewActivity.menupopupLayout.getVisibility());
		sw().setCanGoBack(true);
		activity.findViewById(R.id.Button1).performClick();
		assertEquals(1, sw().getGoBackInvocations());
		activity.findViewById(R.id.Button2).performClick();
		assertEquals(SITE + "top?app_id=" + appId, sw().getLastLoadedUrl());
		// On the maintenance page Button1 is disabled while Button5 stays enabled.
		client().onPageFinished(web, JSG + "maintenance");
		idle();
		assertFalse(activity.findViewById(R.id.Button1).isEnabled());
		assertTrue(activity.findViewById(R.id.Button5).isEnabled());
		// JSG pages get the JSG footer with its own link button
		client().onPageFinished(web, JSG + "rules");
		idle();
		activity.findViewById(R.id.Button2).performClick();
		assertTrue(sw().getLastLoadedUrl().startsWith(SITE + "mypage?timestamp="));
	}

	@Test
	public void supportMenuButtonsLoadTheirPages() throws Exception {
		start();
		int[] ids = { R.id.contactButton, R.id.transferButton, R.id.deviceavailableButton, R.id.rulesButton,
				R.id.commercialtransactionButton, R.id.privacypolicyButton, R.id.purchasehistoryButton };
		String[] paths = { "contact", "transfer/top", "device_available", "rules", "commercial_transaction",
				"privacy_policy", "purchase_history" };
		// Each button pairs with the path at the same index.
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			assertEquals(JSG + paths[i] + "?app_id=" + appId, sw().getLastLoadedUrl());
		}
		activity.findViewById(R.id.localPushOnButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.localPushOffButton).getVisibility());
		activity.findViewById(R.id.playMovieButton).performClick();
		assertEquals(MoviePlayerActivity.class.getName(), next().getComponent().getClassName());
		// A file under the cache's resource folder; the clear button's confirmed dialog must
		// delete it and then report completion.
		File cached = new File(activity.getCacheDir(), "resource/a.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		activity.findViewById(R.id.cacheClearButton).performClick();
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		assertEquals("削除完了", shadowOf(dialog()).getTitle());
		// With transfer set, purchase history answers with a dialog instead of a page.
		BaseActivity.transfer = true;
		activity.findViewById(R.id.purchasehistoryButton).performClick();
		idle();
		assertEquals("現在このボタンはご利用できません。", shadowOf(dialog()).getMessage());
	}

	@Test
	public void linkForms() throws Exception {
		start();
		List<String> links = links(SITE + "top");
		assertTrue(tap(link(links, "http://joshige/link?web=")));
		assertEquals(SITE + "news", next().getData().toString());
		tap(link(links, "http://joshige/link?app="));
		assertEquals("market://details?id=com.example.other", next().getData().toString());
		// Cleared so the assertNull below proves the scheme link started exactly one activity.
		shadowOf(activity).clearNextStartedActivities();
		tap(link(links, "http://joshige/link?scheme="));
		assertEquals("otherapp://open", next().getData().toString());
		assertNull(next());
		tap(link(links, "http://joshige/link?play_movie="));
		assertEquals(MoviePlayerActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(tap(link(links, "mailto:")));
		Intent mail = next();
		assertTrue(mail.getData().toString().startsWith("mailto:support@localhost"));
		assertEquals("お問い合わせ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("ご用件：", mail.getStringExtra(Intent.EXTRA_TEXT));
		// the device's storage and media provider
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage mounted and a media provider set up, so save_image has somewhere to insert;
		// exactly one image is expected.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		tap(link(links, "http://joshige/link?save_image="));
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals("画像を保存しました。", shadowOf(dialog()).getMessage());
		try (Cursor images = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(1, images.getCount());
		}
		AlertDialog saved = dialog();
		// An image the server doesn't serve; the test waits for a dialog other than the earlier
		// one and expects failure.
		tap("http://joshige/link?save_image=http://localhost:18080/none.png");
		waitFor(() -> dialog() != saved);
		assertEquals("画像の保存に失敗しました。", shadowOf(dialog()).getMessage());
		// An ordinary site link returns false, so the WebView loads it itself.
		assertFalse(tap(link(links, SITE + "mypage")));
	}

	/** Under a browser: pages carry the session and the app's user agent, a native answer runs in the page, no server is 通信エラー. */
	@Test
	@Config(shadows = ShadowBrowsingWebView.class)
	public void browsedPages() throws Exception {
		// Cleared so the wait below sees headers from this test's load only.
		SitePages.lastPageHeaders = null;
		start();
		waitFor(() -> SitePages.lastPageHeaders != null);
		assertTrue(SitePages.lastPageHeaders.getFirst("Cookie").contains("JSG_LOGIN_SESSION=s123"));
		assertTrue(SitePages.lastPageHeaders.getFirst("User-Agent").endsWith(activity.mJoshigeCommonIf.getUA()));
		// The native answer is run in the page, and the WebView's URL stays on top.
		assertTrue(tap(link(links(SITE + "top"), "nativeapi://se/stop")));
		assertTrue(sw().getLastEvaluatedJavascript().contains("NativeApi.success("));
		assertEquals(SITE + "top?app_id=" + appId, web.getUrl());
		// With the server stopped, the load fails with a connect error; finally restarts it for
		// the tests that follow.
		StandInServer.stop();
		try {
			activity.loadUrl(SITE + "mypage");
			waitFor(() -> dialog() != null && "通信エラー".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		} finally {
			StandInServer.start();
		}
	}

	/** Data transfer to a new device: a wrong password asks again, the right one keeps the user's session. */
	@Test
	@Config(shadows = ShadowBrowsingWebView.class)
	public void transferResponse() throws Exception {
		StandInState.User user = StandInState.newUser("p" + System.nanoTime(), "v" + System.nanoTime());
		URLConnection registered = new URL(JSG + "transfer/top").openConnection();
		registered.setRequestProperty("Cookie", StandInState.SESSION_COOKIE + "=" + StandInState.newSession(user));
		// Reads the transfer id and password from the registered user's transfer/top page, fetched
		// with that user's session cookie.
		Matcher m = Pattern.compile("ID: (\\d+).*: (\\w+)<").matcher(new String(registered.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(m.find());
		// a new device: nothing saved, the top screen's 引継 button
		App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), 0).edit().clear().commit();
		BaseActivity.transfer = true;
		BaseActivity.urlMode = BaseActivity.TopUrlMode.TransferData;
		start();
		// A wrong password raises the auth error, whose negative button starts AppTopActivity.
		tap(SitePages.transferResponse(m.group(1), "wrong"));
		assertEquals("認証エラー", shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(AppTopActivity.class.getName(), next().getComponent().getClassName());
		// ShadowBrowsingWebView posts the form to the server, and the answer's Set-Cookie goes
		// into the CookieManager.
		activity.postUrl(JSG + "transfer/login", ("transfer_id=" + m.group(1) + "&password=" + m.group(2)).getBytes());
		waitFor(() -> "認証成功".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		// The saved cookie is the server's session cookie without its path attribute, and the sns
		// id is the transferred user's.
		assertEquals(StandInState.sessionCookie(user).replace("; Path=/", ""), Preference.getLoadCookie());
		assertEquals(user.snsId, activity.mJoshigeCommonIf.getAppSnsId());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SITE + "top?app_id=" + appId, sw().getLastLoadedUrl());
		// The transfer flag is cleared once the transfer is done.
		assertFalse(BaseActivity.transfer);
	}

	/** Each native call of the page answers through NativeApi; the answer is the last JS loaded. */
	@Test
	public void nativeApiServices() throws Exception {
		start();
		List<String> links = links(SITE + "top");
		// Each row holds a link prefix, the NativeApi function expected in the answer and the code
		// expected as its last argument.
		String[][] expect = {
				{ "nativeapi://se/play", "NativeApi.finally(", "'0'" },
				{ "nativeapi://se/stop", "NativeApi.success(", "'0'" },
				{ "nativeapi://se/setVolume", "NativeApi.success(", "'0'" },
				{ "nativeapi://none/call", "NativeApi.error(", "'101'" },
				{ "nativeapi://se/play?callback=onNative&params=%7Bbroken", "NativeApi.error(", "'201'" } };
		for (String[] e : expect) {
			assertTrue(tap(link(links, e[0])));
			// The answer is a javascript: URL with encoded parts, so it is decoded before
			// matching.
			String js = URLDecoder.decode(sw().getLastLoadedUrl(), "UTF-8");
			assertTrue(e[0] + " " + js, js.startsWith("javascript:") && js.contains(e[1]) && js.endsWith(e[2] + ");}"));
		}
		// Params that do parse still answer with code 201 here.
		tap("nativeapi://se/play?callback=cb&params=%7B%22volume%22%3A2%7D");
		assertTrue(sw().getLastLoadedUrl().endsWith("'201');}"));
	}

	@Test
	public void supportOpenServiceTogglesMenuOnce() throws Exception {
		start();
		String open = link(links(SITE + "top"), "nativeapi://support/open");
		tap(open);
		assertEquals(View.VISIBLE, WebviewActivity.menupopupLayout.getVisibility());
		assertTrue(sw().getLastLoadedUrl().endsWith("'0');}"));
		// A second open call still answers with code 0.
		tap(open);
		assertTrue(sw().getLastLoadedUrl().endsWith("'0');}"));
	}

	@Test
	public void nativeApiFromPageQuery() {
		start();
		// A nativeapi JSON in the page's query runs on page start; an unknown control answers with
		// NativeApi.error.
		client().onPageStarted(web, SITE + "top?nativeapi=" + java.net.URLEncoder.encode(
				"{\"control\":\"none\",\"action\":\"call\",\"params\":\"{}\"}", StandardCharsets.UTF_8), null);
		assertTrue(sw().getLastLoadedUrl().contains("NativeApi.error("));
		// the params reach the service as the page wrote them
		client().onPageStarted(web, SITE + "top?nativeapi=" + java.net.URLEncoder.encode("{\"control\":\"localNotification\","
				+ "\"action\":\"set\",\"params\":\"{\\\"message\\\":\\\"HP&MP\\\",\\\"type\\\":1,\\\"delay\\\":60}\"}", StandardCharsets.UTF_8), null);
		String message = null;
		for (ScheduledAlarm alarm : shadowOf(LocalPushSingleton.getInstance().alarmManager).getScheduledAlarms()) {
			// Reads the message extra of the alarm whose request code is 1, checking that the &
			// came through unchanged.
			if (shadowOf(alarm.operation).getRequestCode() == 1) {
				message = shadowOf(alarm.operation).getSavedIntent().getStringExtra("message");
			}
		}
		assertEquals("HP&MP", message);
	}
}
