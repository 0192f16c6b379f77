package com.mivorio.dev117207.app163584;

import android.content.DialogInterface;

/** Cancelling the "getting track info" dialog stops its loader. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Radio5604 radio;

    ProgressCancelListener(Radio5604 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.cancelable != null) {
            radio.cancelable.cancel(true);
        }
        radio.finishMetadataRequest();
        radio.removeDialog(3);
    }
}
