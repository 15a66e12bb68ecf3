/*
 * Runs the app from its launcher intent in a Robolectric sandbox, printing and saving each screen
 * until nothing changes. main runs the Run test through JUnitCore and exits with 0 on success or 1
 * on failure. Run keeps its own stack of ActivityControllers. Each round idles the main looper for
 * 250 ms, draws a frame and ends any movie. It then either opens an activity the app started,
 * stopping or destroying the one below, or pops a finishing screen and resumes the one under it. A
 * changed description resets the quiet count and writes a PNG. The run ends after 40 unchanged
 * rounds or when the stack is empty.
 */
package com.renralia.joshige.ouji2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.renralia.joshige.standin.StandInServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (not a test): runs the app in a Robolectric sandbox as Android does from the launcher
 * intent on a device that has given the app its permissions, prints each screen and writes a PNG of
 * it under target/, until the app waits for the user.
 */
public class Launcher {

	public static void main(String[] args) {
		// This is set before JUnitCore starts, so the sandbox instruments android-all at run time
		// instead of using preinstrumented jars.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(AppTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		/**
		 * The head of the deque is the screen in front; push, peek and pop all work on the head.
		 */
		private final Deque<ActivityController<?>> stack = new ArrayDeque<>();
		/**
		 * The counter is raised before use, so the first PNG is numbered 01.
		 */
		private int shots;
		/**
		 * A single bitmap is sized to the display on the first frame and reused for every frame
		 * after.
		 */
		private Bitmap screen;

		@Test
		public void start() throws Exception {
			StandInServer.start();
			// No audio device here: every sound "plays" for a minute.
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
			// The device has given the app the permissions it asks for (as after the permission screen).
			FlowTestBase.grantPermissions();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			open(launch);
			String last = "";
			// quiet counts rounds where nothing opened and the description did not change. With 40
			// rounds of 250 ms, the app must stay unchanged for about 10 s of looper time before
			// the run stops.
			for (int quiet = 0; quiet < 40 && !stack.isEmpty(); ) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				Thread.sleep(50);
				frame(); // the display: drawing moves the views' animations on
				Activity top = stack.peek().get();
				VideoView video = top.findViewById(R.id.videoView);
				// quiet > 0 lets a movie screen be described and shot at least once before its
				// movie is ended.
				if (quiet > 0 && video != null && !top.isFinishing()) {
					// the movie plays to its end (the video view has no player here)
					System.out.println("  movie played to its end");
					shadowOf(video).getOnCompletionListener().onCompletion(null);
				}
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// An intent with no component, such as Android's permission request, is only
				// printed and never opened.
				boolean opened = next != null && next.getComponent() != null;
				if (next != null && !opened) {
					System.out.println("asks Android for: " + next);
				} else if (opened) {
					// The front screen is paused before the next one is built. If it has called
					// finish, it is then removed and destroyed; otherwise it is only stopped.
					stack.peek().pause();
					ActivityController<?> prev = stack.peek();
					open(next);
					if (prev.get().isFinishing()) {
						stack.remove(prev);
						prev.stop().destroy();
					} else {
						prev.stop();
					}
				} else if (top.isFinishing()) {
					// A finishing screen goes through pause, stop and destroy, and the screen
					// below goes through restart, start and resume.
					stack.pop().pause().stop().destroy();
					System.out.println(top.getClass().getSimpleName() + " finished");
					if (!stack.isEmpty()) {
						stack.peek().restart().start().resume();
					}
				}
				// An empty stack keeps the last description, so nothing is shot for a screen that
				// is gone.
				String now = stack.isEmpty() ? last : describe();
				if (opened || !now.equals(last)) {
					quiet = 0;
					last = now;
					System.out.println(now);
					shoot();
				} else {
					quiet++;
				}
			}
			System.out.println(stack.isEmpty() ? "the app has closed" : "waiting for the user");
		}

		private void open(Intent intent) throws Exception {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.push(Robolectric.buildActivity(cls, intent).setup());
		}

		private Dialog dialog() {
			Dialog d = ShadowDialog.getLatestDialog();
			Context c = d == null ? null : d.getContext();
			// A dialog's context may be wrapped, so it is unwrapped down to the first Activity to
			// see whether the dialog belongs to the front screen.
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// Dialogs of screens below the front one, and dismissed dialogs, are ignored.
			return d != null && d.isShowing() && c == stack.peek().get() ? d : null;
		}

		private String describe() {
			StringBuilder sb = new StringBuilder("screen: " + stack.peek().get().getClass().getSimpleName());
			// The last permission request stays recorded on the activity, so once made it appears
			// in every later description of that screen.
			String[] asked = shadowOf(stack.peek().get()).getLastRequestedPermission() == null ? null
					: shadowOf(stack.peek().get()).getLastRequestedPermission().requestedPermissions;
			if (asked != null) {
				sb.append("\n  permission request: ").append(String.join(", ", asked));
			}
			Dialog d = dialog();
			if (d instanceof AlertDialog) {
				AlertDialog a = (AlertDialog) d;
				sb.append("\n  dialog: ").append(shadowOf(a).getTitle()).append(" / ").append(shadowOf(a).getMessage());
				if (shadowOf(a).getItems() != null) {
					sb.append("\n  items: ").append(String.join(" | ", shadowOf(a).getItems()));
				}
				// Only visible buttons are listed, so a hidden negative button, as in a forced
				// update, is left out.
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
					Button b = a.getButton(which);
					if (b != null && b.getVisibility() == View.VISIBLE) {
						sb.append("\n  button: ").append(b.getText());
					}
				}
			}
			return sb.toString();
		}

		private void frame() {
			Activity a = stack.peek().get();
			View root = a.getWindow().getDecorView();
			int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
			if (screen == null) {
				screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(screen);
			draw(root, canvas, w, h, View.MeasureSpec.EXACTLY);
			Dialog d = dialog();
			if (d != null) {
				// The screen behind the dialog is dimmed. The dialog is then measured at up to the
				// display height and exactly 90% of its width, for example 972 px on a 1080 px
				// display.
				canvas.drawColor(0x99000000);
				draw(d.getWindow().getDecorView(), canvas, w * 9 / 10, h, View.MeasureSpec.AT_MOST);
			}
		}

		private void shoot() throws Exception {
			frame();
			// This gives names such as target/screen-03-AppTopActivity.png; %02d keeps the files
			// in order up to 99.
			String file = String.format("target/screen-%02d-%s.png", ++shots, stack.peek().get().getClass().getSimpleName());
			try (FileOutputStream out = new FileOutputStream(file)) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  png: " + file);
		}

		private static void draw(View v, Canvas canvas, int w, int h, int mode) {
			// what ViewRootImpl does for each frame on a device: the animations run on this time
			ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			// Width is always exact. Height is exact for a full screen and AT_MOST for a dialog,
			// so the dialog wraps its content.
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, mode));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			canvas.save();
			// Centres the view on the canvas; for a full screen the offset is 0.
			canvas.translate((canvas.getWidth() - v.getMeasuredWidth()) / 2f, (canvas.getHeight() - v.getMeasuredHeight()) / 2f);
			if (mode == View.MeasureSpec.EXACTLY) {
				// Only a full screen is cleared to white; a dialog is drawn over the dimmed screen
				// behind it.
				canvas.drawColor(Color.WHITE);
			}
			v.draw(canvas);
			canvas.restore();
		}
	}
}
