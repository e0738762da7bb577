/*
 * While CoreService.isQuerying stays true, sends a status request roughly every four seconds. If
 * App.statusClient is null, that round sends nothing but still sleeps.
 */
package com.calvenex.isommelier.common;

import com.calvenex.isommelier.http.HttpGetTool;

/**
 * 状态查询线程
 */
class StatusQueryThread extends Thread {
	final CoreService coreService;
	StatusQueryThread(CoreService coreService) {
		this.coreService = coreService;
	}
	@Override
	public void run() {
		while (coreService.isQuerying) {
			if (App.statusClient != null) {
				HttpGetTool.getinstance().getStatus(App.statusClient,
						
						coreService.statusHandler);
			}
			try {
				// 1000 * 4 = 4000 ms between requests.
				sleep(1000*4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
