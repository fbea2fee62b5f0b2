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

    /**
     * Builds the About dialog themed with R.style.AboutDialog. Every view lookup is null-checked,
     * so an ID missing from the layout is skipped rather than failing.
     */
    static AlertDialog createAboutDialog(Context context)
    {
        String s = context.getString(R.string.about_dialog_title, new Object[] {
            context.getString(R.string.app_name)
        });
        ContextThemeWrapper contextthemewrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = android.view.View.inflate(contextthemewrapper, R.layout.about_dialog, null);
        TextView textview = (TextView)view.findViewById(R.id.app_version);
        if(textview != null)
            textview.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
                getAppVersion(context)
            })));
        TextView textview1 = (TextView)view.findViewById(R.id.app_developer);
        if(textview1 != null)
        {
            textview1.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[] {
                "<b>User</b>"
            })));
            // 0 is View.VISIBLE, so the developer line is shown even if the layout hides it.
            textview1.setVisibility(0);
        }
        TextView textview2 = (TextView)view.findViewById(R.id.build_version);
        if(textview2 != null)
            textview2.setText(context.getString(R.string.about_dialog_build_version, new Object[] {
                "4.6.0/332"
            }));
        TextView textview3 = (TextView)view.findViewById(R.id.copyright);
        if(textview3 != null)
            textview3.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
                "2016"
            }));
        View view1 = view.findViewById(R.id.about_separator);
        if(view1 != null)
            view1.setVisibility(0);
        // 8 is View.GONE, so these views take up no space in the dialog.
        View view2 = view.findViewById(R.id.about_andromo);
        if(view2 != null)
            view2.setVisibility(8);
        View view3 = view.findViewById(R.id.andromo_logo);
        if(view3 != null)
            view3.setVisibility(8);
        View view4 = view.findViewById(R.id.andromo_banner);
        if(view4 != null)
            view4.setVisibility(8);
        TextView textview4 = (TextView)view.findViewById(R.id.custom_text);
        if(textview4 != null)
            textview4.setVisibility(8);
        // Analytics is initialized here, before the notice visibility below is decided.
        AnalyticsSetup.initialize();
        View view5 = view.findViewById(R.id.analytics_notice);
        if(view5 != null)
        {
            int i;
            // The notice is visible (0) only when Analytics says it should be shown, and gone (8)
            // otherwise.
            if(Analytics.shouldShowNotice(context))
                i = 0;
            else
                i = 8;
            view5.setVisibility(i);
        }
        Analytics.trackEvent("About Dialog", "Shown");
        return (new android.app.AlertDialog.Builder(contextthemewrapper)).setTitle(s).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns this package's versionName, or "" if the lookup throws NameNotFoundException. 128 is
     * PackageManager.GET_META_DATA.
     */
    private static String getAppVersion(Context context)
    {
        String s = "";
        try
        {
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
        }
        return s;
    }

    /**
     * Re-evaluates the notice on a dialog that already exists. While analytics is disabled, the
     * notice keeps whatever visibility it had.
     */
    static void updateAnalyticsNotice(Dialog dialog)
    {
        if(Analytics.isEnabled())
        {
            View view = dialog.findViewById(R.id.analytics_notice);
            if(view != null)
            {
                int i;
                if(Analytics.shouldShowNotice(dialog.getContext()))
                    i = 0;
                else
                    i = 8;
                view.setVisibility(i);
            }
        }
    }
}
