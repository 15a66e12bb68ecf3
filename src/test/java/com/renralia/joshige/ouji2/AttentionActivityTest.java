/*
 * Checks how the permission screen answers the media permission request. It calls
 * onRequestPermissionsResult directly with the code and permissions that Robolectric recorded,
 * because no system dialog runs here. A refusal leads to either the settings dialog or an
 * explanation, depending on the rationale flag. A grant leads to the notification request and then
 * to the opening movie.
 */
package com.renralia.joshige.ouji2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renralia.joshige.ouji2.util.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class AttentionActivityTest extends FlowTestBase {

	@Test
	public void aRefusedPermissionShowsTheSettingsDialogOrTheExplanation() throws Exception {
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		attention.findViewById(R.id.pop_permission).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(attention).getLastRequestedPermission();
		// assertArrayEquals compares element by element, so the request must ask for exactly
		// PermissionHelper's list, in the same order.
		assertArrayEquals(PermissionHelper.getArrayPermission(), request.requestedPermissions);
		// A single denied result, which stands for the first requested permission.
		int[] refused = {PackageManager.PERMISSION_DENIED};

		// Refused for good (no rationale): the dialog that leads to the settings.
		attention.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
		AlertDialog settings = alert();
		assertEquals("パーミッション取得エラー", String.valueOf(shadowOf(settings).getTitle()));
		assertEquals(PermissionHelper.getPermissionText(), message(settings));
		settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// This dialog's negative button opens the app's details page in Android settings, seen as
		// the action of the next started intent.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());

		// Refused while Android would still explain it: the explanation.
		shadowOf(attention.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], true);
		attention.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
		assertEquals("本アプリをプレイするには、権限許可が必要です。", message(alert()));
	}

	@Test
	public void grantedPermissionsAskForNotificationsThenGoOnToTheOpening() throws Exception {
		AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		attention.findViewById(R.id.pop_permission).performClick();
		ShadowActivity.PermissionsRequest media = shadowOf(attention).getLastRequestedPermission();
		// Permissions are granted in the shadow application first, so that the screen's own
		// permission checks match the granted result passed next.
		grantPermissions();
		attention.onRequestPermissionsResult(media.requestCode, media.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

		ShadowActivity.PermissionsRequest notification = shadowOf(attention).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, notification.requestedPermissions);
		attention.onRequestPermissionsResult(notification.requestCode, notification.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		// After both grants the screen moves on to MoviePlayerActivity.
		assertEquals(MoviePlayerActivity.class.getName(), next().getComponent().getClassName());
	}
}
