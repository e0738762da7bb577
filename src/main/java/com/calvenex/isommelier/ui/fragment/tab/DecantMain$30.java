/*
 * Background status poller that waits 1 s and then runs while the static isQuerying flag is set.
 * queryDone gates requests: each getStatus sent to statusHandler clears it, and each pass sleeps
 * 500 ms.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.util.LogHelper;

class DecantMain$30 extends Thread {
	final DecantMain decantMain;

	DecantMain$30(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void run() {
		try {
			sleep(1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int query_timeout = 0;
		// Clearing DecantMain.isQuerying, as DecantMain$31 does, ends the loop after its current
		// pass.
		while (DecantMain.isQuerying) {
			LogHelper.i("test", "query===========");
			if (this.decantMain.queryDone) {
				LogHelper.i("test", "doquery===========");
				HttpGetTool.getinstance().getStatus(App.statusClient,
						this.decantMain.statusHandler);
				// In HTTP mode no further request goes out until queryDone is true again, because
				// the timeout below applies only when IS_HTTP_TYPE is false.
				this.decantMain.queryDone = false;
				query_timeout = 0;
			}
			try {
				sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without an HTTP connection, allow a new query after about 3 seconds
			if ((!App.IS_HTTP_TYPE) && (++query_timeout >= 6)) {
				this.decantMain.queryDone = true;
				query_timeout = 0;
			}
		}
		DecantMain.isQuerying = false;
	}
}
