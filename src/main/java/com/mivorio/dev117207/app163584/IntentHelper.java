/*
 * Starts an email screen or the phone dialer from any context. Both methods build an intent and
 * pass it to start. start adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity and does
 * nothing when no app can handle the intent.
 */
package com.mivorio.dev117207.app163584;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentHelper {

    private IntentHelper() {
    }

    static void sendEmail(Context context, String to, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for mail apps, and the chooser is titled with the subject.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, subject));
    }

    static void dial(Context context, String number) {
        // ACTION_DIAL only fills the dialer with the number; it does not place a call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
