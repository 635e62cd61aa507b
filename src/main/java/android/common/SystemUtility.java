/*
 * Builds Intents for the dialer with a number filled in, or for an email app addressed to one
 * recipient with a subject; neither method starts an activity.
 */
package android.common;

import android.content.Intent;
import android.net.Uri;

public class SystemUtility {
	public static Intent createDialIntent(String phoneNumber) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
	}

	public static Intent createSendEmailIntent(String address, String subject) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		return intent;
	}
}
