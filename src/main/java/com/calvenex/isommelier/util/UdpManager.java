package com.calvenex.isommelier.util;

import com.telbevan.telbevan.common.HostSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 旧版（HTTP）设备的UDP扫描：向 AddConnect 的地址（一般为广播地址）的 UDPLib.port 端口发送
 * UDPLib.getUDPOrder()，接收设备的应答。
 * <p>
 * 应答与请求格式相同："AT+"、命令字、2字节、12字节MAC、数据、4字节校验（低字节在前）、"+ZT"
 * （或首尾为 "192"、"1B3"）；数据为设备热点的SSID（ASCII，可带 "HOSTINFO" 前缀，末尾可补0）。
 * 每个应答转为一个 {ssid, ip} 交给 UdpCallBack.dataGet，ip 为应答的来源地址。
 */
public class UdpManager {

	/**
	 * 扫描结果回调。UdpManager 调用 dataGet；UDPScanHelper 找到上次使用的设备时调用 callBack
	 */
	public interface UdpCallBack {
		default void dataGet(ArrayList<HashMap<String, String>> data) {
		}

		default void callBack(String result) {
		}
	}

	private static final String TAG = "UdpManager";
	/** 请求与应答中数据前面的字节数："AT+"、命令字、2字节、12字节MAC */
	private static final int HEAD_LEN = 18;
	/** 校验和结尾的字节数 */
	private static final int TAIL_LEN = 7;
	private static final String HOST_INFO = "HOSTINFO";

	protected DatagramSocket socket;
	private String targetIp;
	private volatile UdpCallBack udpCallBack;
	private volatile boolean read = true;
	private volatile boolean life = false;

	public UdpManager() {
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

	/**
	 * 设置发送的目标地址
	 */
	public void AddConnect(String ip) {
		this.targetIp = ip;
	}

	public void setUdpCallBack(UdpCallBack callBack) {
		this.udpCallBack = callBack;
	}

	/**
	 * 是否处理收到的应答
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isLifeUdp() {
		return life && socket != null && !socket.isClosed();
	}

	/**
	 * 发送，需在子线程中调用
	 * 
	 * @param msg 要发送的内容
	 * @param isHex msg 是否为十六进制字符串（是则转为字节发送）
	 */
	public void send(String msg, boolean isHex) {
		if (!isLifeUdp() || msg == null || targetIp == null) {
			return;
		}
		try {
			byte[] data = isHex ? HexUtils.hexStr2Bytes(msg) : msg.getBytes("UTF-8");
			InetAddress address = InetAddress.getByName(HostSetting.deviceHost(targetIp));
			DatagramPacket packet = new DatagramPacket(data, data.length, address, UDPLib.port);
			socket.send(packet);
		} catch (Exception e) {
			LogHelper.i(TAG, "send failed: " + e.getMessage());
		}
	}

	public void destroy() {
		life = false;
		read = false;
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * 解析一个应答，无效时返回null
	 */
	protected HashMap<String, String> parse(DatagramPacket packet) {
		int len = packet.getLength();
		byte[] data = new byte[len];
		System.arraycopy(packet.getData(), packet.getOffset(), data, 0, len);
		if (len < HEAD_LEN + TAIL_LEN || !UDPLib.checkPacket(len, data)) {
			return null;
		}
		try {
			long check = Long.parseLong(UDPLib.getCheckData(len, data), 16);
			long fetch = Long.parseLong(UDPLib.fetchCheck(len, data), 16);
			if (check != fetch) {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		String ssid = new String(data, HEAD_LEN, len - HEAD_LEN - TAIL_LEN);
		int zero = ssid.indexOf('\0');
		if (zero >= 0) {
			ssid = ssid.substring(0, zero);
		}
		if (ssid.startsWith(HOST_INFO)) {
			ssid = ssid.substring(HOST_INFO.length());
		}
		ssid = ssid.trim();
		if (ssid.length() == 0) {
			// 自己发出的请求或没有SSID的应答
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ssid", ssid);
		map.put("ip", packet.getAddress().getHostAddress());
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
				UdpCallBack callBack = udpCallBack;
				if (map != null && read && callBack != null) {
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
