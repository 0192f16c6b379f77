package com.mivorio.dev117207.app163584;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory
{
    // Retrieves the app version name, or a blank string if unavailable
    private static String getAppVersion(Context context)
    {
        // Starts blank so that when the package lookup throws, the catch leaves this value in
        // place and a blank string is returned.
        String appVersion = "";
        try
        {
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .versionName;
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
        return appVersion;
    }

    static AlertDialog createAboutDialog(Context context)
    {
        AlertDialog dlg;
        String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));

        // Inflate dialog view
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        // The null root inflates the view with no parent, and the themed wrapper makes the
        // inflated views take the AboutDialog style instead of the caller's theme.
        View dlgView = View.inflate(themeWrapper, R.layout.about_dialog, null);

        // Set the app version and credits text
        TextView textView = (TextView)dlgView.findViewById(R.id.app_version);
        // Each view lookup is null-checked, so a layout variant without this view just skips the
        // step instead of failing.
        if(textView != null)
        {
            // The formatted resource is passed through fromHtml, so any markup in the version
            // string shows as styled text.
            textView.setText(Html.fromHtml(context.getString(
                    R.string.about_dialog_app_version, getAppVersion(context))));
        }

        textView = (TextView)dlgView.findViewById(R.id.app_developer);
        if(textView != null)
        {
            // Without LinkMovementMethod the anchor produced by fromHtml would be drawn but would
            // not respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
                    "<b><a href=\"http://developer.example/profile\">Sample Studio</a></b>")));
            // Made visible here whatever visibility the layout gives it.
            textView.setVisibility(View.VISIBLE);
        }

        // Set the build version text
        textView = (TextView)dlgView.findViewById(R.id.build_version);
        if(textView != null)
        {
            textView.setText(context.getString(R.string.about_dialog_build_version,
                    "4.0.6/296"));
        }

        // Set the copyright text
        textView = (TextView)dlgView.findViewById(R.id.copyright);
        if(textView != null)
        {
            textView.setText(context.getString(R.string.about_dialog_copyright,
                    "2014"));
        }

        // Click listener for the logo and banner graphics
        CLinkClickListener linkClickListener = new CLinkClickListener(context);

        // Hide the separator view
        View separator = dlgView.findViewById(R.id.about_separator);
        if(separator != null)
        {
            separator.setVisibility(View.GONE);
        }

        // Set the text for the Mivorio blurb
        textView = (TextView)dlgView.findViewById(R.id.about_mivorio);
        if(textView != null)
        {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb,
                    "<b><a href=\"http://developer.example/profile\">Mivorio</a></b>")));
        }

        // Attach click listener to logo and banner graphics
        View imageView = dlgView.findViewById(R.id.mivorio_logo);
        if(imageView != null)
        {
            imageView.setOnClickListener(linkClickListener);
        }

        imageView = dlgView.findViewById(R.id.mivorio_banner);
        if(imageView != null)
        {
            imageView.setOnClickListener(linkClickListener);
        }

        // Hide the analytics notice
        View analyticsNotice = dlgView.findViewById(R.id.analytics_notice);
        if(analyticsNotice != null)
        {
            analyticsNotice.setVisibility(View.GONE);
        }
        
        // The builder uses the themed wrapper so the dialog matches the inflated view, and the
        // null OK listener means the button only dismisses the dialog.
        dlg = new AlertDialog.Builder(themeWrapper)
                .setTitle(title)
                .setView(dlgView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();

        return dlg;
    }
}
