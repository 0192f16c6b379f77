/*
 * Plain holder for one row's title, subtitle and icon views.
 */
package com.mivorio.dev117207.app163584;

import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
