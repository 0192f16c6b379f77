/*
 * Reads an email address, subject and body from the application's string resources and hands them,
 * with the caller's context, to IntentHelper.sendEmail.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.content.res.Resources;

public class Email3250 {
	// Code for "Email" intent
	public void runIntent(Context ctx) {
		Context appCtx = ctx.getApplicationContext();
		Resources res = appCtx.getResources();
		String emailAddress = res.getString(R.string.Email3250_address);
		String emailSubject = res.getString(R.string.Email3250_subject);
		String emailText = res.getString(R.string.Email3250_text);
		IntentHelper.sendEmail(ctx, emailAddress, emailSubject, emailText);
	}
}
