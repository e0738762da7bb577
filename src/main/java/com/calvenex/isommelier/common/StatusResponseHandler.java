/*
 * Turns each status reply into coreService.status_data and global flags. A reply that arrives
 * marks the machine connected; a failure marks it disconnected.
 */
package com.calvenex.isommelier.common;

import com.b.a.a.h;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;
import com.calvenex.isommelier.util.AcrossDataUtils;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

/**
 * 状态查询回调
 */
class StatusResponseHandler extends h {
	final CoreService coreService;

	StatusResponseHandler(CoreService coreService) {
		this.coreService = coreService;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			App.IS_CONNECTED_MACHINE = true;
				// Status code 2000 selects the AcrossDataUtils text parser on the body decoded
				// with the default charset. Any other code parses the body as XML through
				// PullParseService.
				if (statusCode == 2000) {
					coreService.status_data = AcrossDataUtils.getStatus(new String(responseBody));
				} else {
					coreService.status_data = PullParseService
							.getStateByParseXml(new ByteArrayInputStream(
									responseBody));
				}
		
			if (coreService.status_data != null) {
				// The wine name is copied only while DecantMain is not querying.
				if (!DecantMain.isQuerying) {
					DecantMain.WINE_NAME=coreService.status_data.getName();
				}
				// Codes 1 and 2 clear IS_WINE_DECANT and codes 3 and 4 set it. Code 5 clears it
				// only while DecantMain is not querying, and any other code leaves it unchanged.
				switch (coreService.status_data.getStatues()) {
				case 1:// 闲置
					App.IS_WINE_DECANT = false;
					break;
				case 2:// 复位
					App.IS_WINE_DECANT = false;
					break;
				case 3:// 方案启动模式
					App.IS_WINE_DECANT = true;
					break;
				case 4:// 醒酒启动模式
					App.IS_WINE_DECANT = true;
					break;
				case 5:// 取酒
					if (!DecantMain.isQuerying) {
						App.IS_WINE_DECANT = false;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		App.IS_CONNECTED_MACHINE = false;

	}
}
