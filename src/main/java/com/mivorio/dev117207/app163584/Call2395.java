package com.mivorio.dev117207.app163584;

import android.content.Context;

public class Call2395 {
	// Code for "Call" intent
	public void runIntent(Context ctx) {
		// The number is fixed here in code, unlike the email fields, which come from string
		// resources.
		IntentHelper.dial(ctx, "15555550100");
	}
}
