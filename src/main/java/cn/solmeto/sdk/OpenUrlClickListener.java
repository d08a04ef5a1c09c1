/*
 * Dialog button handler that opens its stored url with a VIEW intent, handing it to whatever
 * activity accepts it. A null or blank url shows a toast built from two MessageTable strings
 * instead. If starting the activity fails, a toast reports that no browser was found.
 */
package cn.solmeto.sdk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the url in the system browser when the dialog button is clicked.
 */
class OpenUrlClickListener implements android.content.DialogInterface.OnClickListener {
    final BrowserActivity activity;
    final String url;
    OpenUrlClickListener(BrowserActivity browseractivity, String url) {
        super();
        activity = browseractivity;
        this.url = url;
    }

    public void onClick(DialogInterface dialoginterface, int which) {
        // Example: a url of "  " trims to "", so with language "en" the toast reads "Link address
        // can not be NULL" followed directly by "Can not open browser", with no separator.
        if (url == null || "".equals(url.trim())) {
        String linkNull = MessageTable.getMessage(BrowserActivity.language, "messagedata_lmerror_urlnull");
        String notOpenWebText = MessageTable.getMessage(BrowserActivity.language, "messagedata_lmerror_notopenweb");
        Toast.makeText(this.activity, linkNull+notOpenWebText, Toast.LENGTH_SHORT).show();
        return;
      }
        Intent browserIntent = new Intent();
        browserIntent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        browserIntent.setData(uri);
        // The text is fetched before the launch so both catch blocks can use it; any exception
        // from startActivity, not only a missing activity, ends in this same toast.
        String message = MessageTable.getMessage(BrowserActivity.language, "messagedata_lmerror_notfindsyswebbrower");
        try {
            activity.startActivity(browserIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
        	Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        }
        return;
    }
}
