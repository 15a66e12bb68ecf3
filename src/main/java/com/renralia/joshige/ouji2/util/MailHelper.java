/*
 * Turns a mailto: link into an ACTION_SENDTO intent, carrying its subject and body query
 * parameters over as extras; other URLs are ignored.
 */
package com.renralia.joshige.ouji2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailHelper {

	public static final String MAIL_REQUEST			= "mailto:";
	public static final String MAIL_PARAM_SUBJECT	= "subject=";
	public static final String MAIL_PARAM_BODY		= "body=";
	Context mContext;

	public MailHelper(Context context) {
		mContext = context;
	}

	public boolean checkMailUrl(String url) {
		if (url.startsWith(MAIL_REQUEST)) {
			return true;
		} else {
			return false;
		}
	}

	public void startMail(String url) {
		if (url.startsWith(MAIL_REQUEST)) {
			String subject = "";
			String body = "";
			// Only the part after the first ? is parsed, and the part before it becomes the intent
			// URI. Example: mailto:x?subject=Hi%20there&body=Ok gives URI mailto:x, subject "Hi
			// there" and body "Ok".
			int urlIndexOf = url.indexOf('?');

			if (-1 != urlIndexOf) {

				//titleとbodyを取り出す
				String temp = url.substring(url.indexOf('?') + 1);
				url = url.substring(0, (url.indexOf('?')));

				if (-1 != (temp.indexOf('&'))) {
					//「&」がある場合
					String mailText[] = temp.split("&");
					// Parameters other than subject and body are ignored, and a repeated parameter
					// keeps its last value.
					for (int index = 0; index < mailText.length; index++) {
						if (mailText[index].startsWith(MAIL_PARAM_SUBJECT)) {
							subject = Uri.decode(mailText[index].substring(MAIL_PARAM_SUBJECT.length()));
						} else if (mailText[index].startsWith(MAIL_PARAM_BODY)) {
							body = Uri.decode(mailText[index].substring(MAIL_PARAM_BODY.length()));
						}
					}
				} else {
					//「&」がない場合
					if (temp.startsWith(MAIL_PARAM_SUBJECT)) {
						subject = Uri.decode(temp.substring(MAIL_PARAM_SUBJECT.length()));
					} else if (temp.startsWith(MAIL_PARAM_BODY)) {
						body = Uri.decode(temp.substring(MAIL_PARAM_BODY.length()));
					}
				}
			}

			// A missing subject or body is still put as an empty string extra.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			mContext.startActivity(intent);
		}

	}

}
