/*
 * Timer callback that restarts a report on a new thread with the same body, so ReportTask's
 * per-body retry count continues.
 */
package com.galribex.interstitial.ad;

import java.util.TimerTask;

final class ReportRetryTask  extends TimerTask
{
	private InstlAdView.ReportTask reportTask;
	
	ReportRetryTask(InstlAdView.ReportTask reportTask)
	{
		this.reportTask =reportTask;
	}
	@Override
	public void run()
	{
		new Thread(new InstlAdView.ReportTask(reportTask.content,reportTask.url)).start();
	}
}
