package com.calvenex.isommelier.util;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.common.HostSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新版设备的UDP扫描：发送 "topifavine" 到广播地址的 48899 端口，设备应答文本
 * "ip,mac,ssid"（也接受只有 ssid 的应答）到发送方的地址和端口。
 * 每个应答转为一个 {ssid, ip, mac} 交给 UdpCallBack.dataGet，ip 为应答的来源地址；
 * 同时记为 App.deviceBean，供新版设备的TCP连接使用。
 */
public class UdpManagerNew {

	/**
	 * 扫描结果回调。UdpManagerNew 调用 dataGet；UDPScanHelperNew 找到上次使用的设备时调用 callBack
	 */
	public interface UdpCallBack {
		default void dataGet(ArrayList<HashMap<String, String>> data) {
		}

		default void callBack(String result) {
		}
	}

	private static final String TAG = "UdpManagerNew";

	private DatagramSocket socket;
	/** 设备的扫描端口 */
	private final int port;
	private volatile UdpCallBack udpCallBack;
	private volatile boolean life = false;

	/**
	 * @param port 设备的扫描端口（48899）；本地使用任意端口，设备应答到发送方的端口
	 */
	public UdpManagerNew(int port) {
		this.port = port;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			life = true;
			new Thread(new ReceiveRunnable(), TAG).start();
		} catch (SocketException e) {
			e.printStackTrace();
			life = false;
		}
	}

	public void setUdpCallBack(UdpCallBack callBack) {
		this.udpCallBack = callBack;
	}

	public boolean isLifeUdp() {
		return life && socket != null && !socket.isClosed();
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

	public void destroy() {
		life = false;
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * 解析一个应答，无效时返回null
	 */
	static HashMap<String, String> parse(DatagramPacket packet) {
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
		return map;
	}

	private class ReceiveRunnable implements Runnable {
		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (isLifeUdp()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				} catch (Exception e) {
					break;
				}
				HashMap<String, String> map = parse(packet);
				LogHelper.i(TAG, "receive from " + packet.getAddress() + ": " + map);
				if (map == null) {
					continue;
				}
				DeviceItemBean bean = new DeviceItemBean.Builder().withIp(map.get("ip"))
						.withDeviceId(BaseUtil.isNull(map.get("mac")) ? map.get("ssid") : map.get("mac"))
						.build();
				bean.setDeviceApName(map.get("ssid"));
				App.deviceBean = bean;
				UdpCallBack callBack = udpCallBack;
				if (callBack != null) {
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					list.add(map);
					try {
						callBack.dataGet(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			life = false;
		}
	}
}
