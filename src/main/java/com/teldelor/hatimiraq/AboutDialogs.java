package com.teldelor.hatimiraq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{

    static AlertDialog createAboutDialog(Context context)
    {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The same themed wrapper is used for inflating the layout and for the
        // AlertDialog.Builder, so both the content and the dialog frame get R.style.AboutDialog.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView versionView = (TextView)view.findViewById(R.id.app_version);
        if(versionView != null)
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        TextView developerView = (TextView)view.findViewById(R.id.app_developer);
        if(developerView != null)
        {
            // The name argument is wrapped in bold tags, so fromHtml renders it bold inside the
            // format string.
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>User</b>")));
            // The developer line is shown even if the layout hides it.
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildView = (TextView)view.findViewById(R.id.build_version);
        if(buildView != null)
            buildView.setText(context.getString(R.string.about_dialog_build_version, "4.6.0/332"));
        TextView copyrightView = (TextView)view.findViewById(R.id.copyright);
        if(copyrightView != null)
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        View separator = view.findViewById(R.id.about_separator);
        if(separator != null)
            separator.setVisibility(View.VISIBLE);
        // These views take up no space in the dialog.
        View builderNotice = view.findViewById(R.id.about_andromo);
        if(builderNotice != null)
            builderNotice.setVisibility(View.GONE);
        View builderLogo = view.findViewById(R.id.andromo_logo);
        if(builderLogo != null)
            builderLogo.setVisibility(View.GONE);
        View builderBanner = view.findViewById(R.id.andromo_banner);
        if(builderBanner != null)
            builderBanner.setVisibility(View.GONE);
        TextView customText = (TextView)view.findViewById(R.id.custom_text);
        if(customText != null)
            customText.setVisibility(View.GONE);
        // Initialization happens before shouldShowNotice is asked and before the event below is
        // tracked.
        AnalyticsSetup.initialize();
        View notice = view.findViewById(R.id.analytics_notice);
        if(notice != null)
        {
            // The notice is visible only when Analytics says it should be shown, and gone
            // otherwise.
            notice.setVisibility(Analytics.shouldShowNotice(context) ? View.VISIBLE : View.GONE);
        }
        // The event is tracked each time a dialog is built, not each time one is shown.
        Analytics.trackEvent("About Dialog", "Shown");
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns this package's versionName, or "" if the lookup throws NameNotFoundException.
     */
    private static String getAppVersion(Context context)
    {
        String version = "";
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        return version;
    }

    /**
     * Looks up the notice in the dialog's own view tree and uses the dialog's context for the
     * check. When analytics is disabled, the visibility is left as it was.
     */
    static void updateAnalyticsNotice(Dialog dialog)
    {
        if(Analytics.isEnabled())
        {
            View notice = dialog.findViewById(R.id.analytics_notice);
            if(notice != null)
                notice.setVisibility(Analytics.shouldShowNotice(dialog.getContext()) ? View.VISIBLE : View.GONE);
        }
    }
}
