/*
 * Handles a click by moving the web view with id 101 in BrowserActivity back one page, doing
 * nothing when it has no history.
 */
package cn.solmeto.sdk;

import android.view.View;
import android.webkit.WebView;

class BackClickListener implements android.view.View.OnClickListener
{
  final BrowserActivity activity;
 
  BackClickListener(BrowserActivity activity)
  {
	    this.activity = activity;
  }
 
  public void onClick(View view)
  {
	    WebView webview = (WebView)activity.findViewById(101);
	    if (webview.canGoBack())
	    {
	      webview.goBack();
	      return;
	    }
  }
}
