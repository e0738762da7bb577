/*
 * Takes the machine's wifi version reply from Setting.getWifiVersion, stores the parsed version in
 * App.WIFI_VERSION and shows it on the Settings screen.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.b.a.a.h;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.util.AcrossDataUtils;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

class WifiVersionHandler extends h {

	final Setting setting;
	WifiVersionHandler(Setting setting){
		super();
		this.setting =setting;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			
			// Status 2000 selects the device-info parser, and every other success status is read
			// as XML. If parsing throws, neither the stored version nor the label changes.
			if(statusCode == 2000){
				App.WIFI_VERSION = AcrossDataUtils.getDeviceInfos(new String(responseBody)).getWifiVersion();
			}else{
				App.WIFI_VERSION = PullParseService.getWifiVersionByParseXml(new ByteArrayInputStream(responseBody));
			}
			
			setting.tv_wifiVersion.setText(App.WIFI_VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		
	}

};;
