package com.renralia.joshige.ouji2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PopupbannerActivityTest {
	@After
	public void resetStatics() {
		// Reuses the other test class's @After reset; it only touches statics, so a new instance
		// is enough.
		new WebviewActivityTest().resetStatics();
	}


	/** Plays the close animation to its end, as drawing frames would. */
	static void closeBanner(PopupbannerActivity popup) {
		View layout = popup.findViewById(R.id.popupbannerLayout);
		popup.findViewById(R.id.popupBannerCloseButton).performClick();
		Animation animation = layout.getAnimation();
		// The first getTransformation starts the animation at now. The second, a second later, is
		// taken to be past its end, so its end listener runs.
		long now = AnimationUtils.currentAnimationTimeMillis();
		animation.getTransformation(now, new Transformation());
		animation.getTransformation(now + 1000, new Transformation());
		// Runs whatever the animation's end posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannersOneByOneThenReadDateAndWebview() throws Exception {
		StandInServer.start();
		// Two ids, so one close is not enough to finish the screen.
		Preference.savePopupIds("7,8");
		Preference.savePopupReadDate("");
		PopupbannerActivity popup = Robolectric.buildActivity(PopupbannerActivity.class,
				new Intent().putExtra("activity_name", "logo")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = popup.findViewById(R.id.popupBannerWebView);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.popupbannerLayout).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.popupBannerBackLayout).getVisibility());

		// the banner's link opens the browser
		String link = WebviewActivityTest.link(WebviewActivityTest.links(WebviewActivityTest.JSG + "popup/display?popup_id=7"), "http://joshige/link?web=");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals("http://localhost:18080/site/news?popup_id=7", shadowOf(popup).getNextStartedActivity().getData().toString());

		// After the first of the two banners closes, the screen stays and no read date is saved
		// yet.
		closeBanner(popup);
		assertFalse(popup.isFinishing());
		assertEquals("", Preference.getPopupReadDate());
		closeBanner(popup);
		assertFalse(Preference.getPopupReadDate().isEmpty());
		assertEquals("", Preference.getPopupIds());
		assertEquals(WebviewActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());
	}
}
