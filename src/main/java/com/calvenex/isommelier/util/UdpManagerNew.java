package com.calvenex.isommelier.util;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.common.HostSetting;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.HashMap;

/**
 * 新版设备的UDP扫描：发送 "topifavine" 到广播地址的 48899 端口，设备应答文本
 * "ip,mac,ssid"（也接受只有 ssid 的应答）到发送方的地址和端口。
 * 每个应答转为一个 {ssid, ip, mac} 交给 UdpCallBack.dataGet，ip 为应答的来源地址；
 * 同时记为 App.deviceBean，供新版设备的TCP连接使用。套接字和接收线程同 UdpManager。
 */
public class UdpManagerNew extends UdpManager {

	/**
	 * 扫描结果回调。UdpManagerNew 调用 dataGet；UDPScanHelperNew 找到上次使用的设备时调用 callBack
	 */
	public interface UdpCallBack extends UdpManager.UdpCallBack {
	}

	private static final String TAG = "UdpManagerNew";

	/** 设备的扫描端口 */
	private final int port;

	/**
	 * @param port 设备的扫描端口（48899）；本地使用任意端口，设备应答到发送方的端口
	 */
	public UdpManagerNew(int port) {
		this.port = port;
	}

	/**
	 * 发送文本，需在子线程中调用
	 */
	public void send(String msg, String ip, int port) {
		if (!isLifeUdp() || msg == null || ip == null) {
			return;
		}
		try {
			byte[] data = msg.getBytes("UTF-8");
			InetAddress address = InetAddress.getByName(HostSetting.deviceHost(ip));
			socket.send(new DatagramPacket(data, data.length, address, port > 0 ? port : this.port));
		} catch (Exception e) {
			LogHelper.i(TAG, "send failed: " + e.getMessage());
		}
	}

	/**
	 * 解析一个应答，无效时返回null；有效的应答记为 App.deviceBean
	 */
	@Override
	protected HashMap<String, String> parse(DatagramPacket packet) {
		String text;
		try {
			text = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
		if (text.length() == 0 || Constant.ORDER_SCAN_IP_NEW.equals(text)) {
			// 自己发出的请求
			return null;
		}
		String ssid;
		String mac = "";
		String[] parts = text.split(",", 3);
		if (parts.length >= 3) {
			mac = parts[1].trim();
			ssid = parts[2].trim();
		} else {
			ssid = parts[parts.length - 1].trim();
		}
		if (ssid.length() == 0) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ssid", ssid);
		map.put("ip", packet.getAddress().getHostAddress());
		map.put("mac", mac);
		DeviceItemBean bean = new DeviceItemBean.Builder().withIp(map.get("ip"))
				.withDeviceId(BaseUtil.isNull(mac) ? ssid : mac).build();
		bean.setDeviceApName(ssid);
		App.deviceBean = bean;
		return map;
	}
}
