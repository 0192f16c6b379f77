/*
 * Click listener that opens a fixed profile page as a view intent through IntentHelper, using the
 * context given at construction.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the developer's page named in the About dialog's links. */
final class CLinkClickListener implements View.OnClickListener {
    private final Context context;

    CLinkClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        IntentHelper.start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/profile")));
    }
}
