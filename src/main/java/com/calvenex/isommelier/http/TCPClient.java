/*
 * Keeps one non-blocking TCP connection to a device address, sending hex-string commands as raw
 * bytes and handing received bytes to a listener as hex text. Construction starts a connect
 * thread, which on success opens a selector and starts a receive thread. It also starts a watchdog
 * thread that probes the socket every six seconds and reconnects after three rounds without input.
 * mIsInit gates sending and receiving until the channel is registered. The timeout counter, the
 * life flag and the listener are static, so every instance shares them.
 */
package com.calvenex.isommelier.http;

import android.util.Log;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.HexUtils;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.telbevan.telbevan.common.HostSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class TCPClient {
	public static final String BUFF_FORMAT = "utf-8";
	/**
	 * Size of each read chunk; larger bursts are read in several chunks and joined.
	 */
	public static final int READ_BUFF_SIZE = 3000;
	public static final int TIME_OUT = 10000;
	private Selector mSelector;
	private SocketChannel mChannel;
	private boolean mIsInit = false;
	private String mRemoteIp;
	private int mPort;

	/**
	 * Returns before the connection exists, since connecting happens on a background thread; sends
	 * made right away fail until mIsInit turns true.
	 */
	public TCPClient(int port) {
		isOnLife = true;
		mPort = port;
		mRemoteIp = App.ip;
		connect();
		
		Thread mIsServerLifeThread = new Thread(new CheckClientThread());
		mIsServerLifeThread.start();
		
	}

	private void connect() {
		// The address is re-read from App.ip on every connect, so a reconnect picks up a changed
		// device address.
		mRemoteIp = App.ip;
		MyConnectRunnable mMyConnectRunnable = new MyConnectRunnable();
		new Thread(mMyConnectRunnable).start();
	}

	public synchronized boolean sendMsg(String msg) {
		boolean bReturn = false;
		try {
			bReturn = sendMsg(msg.getBytes(BUFF_FORMAT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bReturn;
	}

	/**
	 * Writes the whole buffer, pausing 1 ms whenever the channel accepts nothing. Returns true
	 * only if at least one byte went out, so an empty array, an uninitialised client and any write
	 * error all give false.
	 */
	private synchronized boolean sendMsg(byte[] msg) {
		boolean bReturn = false;
		if (mIsInit) {
			try {
				ByteBuffer buffer = ByteBuffer.wrap(msg);
				// A non-blocking write may send only part of the buffer, so writing repeats until
				// the whole buffer is sent.
				while (buffer.hasRemaining()) {
					if (mChannel.write(buffer) == 0) {
						Thread.sleep(1);
					}
				}
				if (buffer.position() > 0) {
					bReturn = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bReturn;
	}

	public Selector getSelector() {
		return mSelector;
	}

	public boolean isConnect() {
		boolean bReturn = false;
		// The mIsInit check keeps this from touching mChannel before a connect has set it.
		if (mIsInit) {
			bReturn = mChannel.isConnected();
		}
		return bReturn;
	}

	/**
	 * Unlike close, this leaves the life flag set, so the watchdog keeps running and can call
	 * reConnect again.
	 */
	private void closeTcp() {
		mIsInit = false;
		try {
			if (mSelector != null) {
				mSelector.close();
			}
			if (mChannel != null) {
				mChannel.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also clears the shared life flag, which ends the watchdog loop of every instance after its
	 * current sleep.
	 */
	public void close() {
		mIsInit = false;
		isOnLife = false;
		try {
			if (mSelector != null) {
				mSelector.close();
			}
			if (mChannel != null) {
				mChannel.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reConnect() {
		closeTcp();
		connect();
	}

	public boolean canConnectServer()
	{
		boolean bReturn=false;
		if (isConnect()) {
			try {
				// One urgent byte is sent as a liveness probe; an exception means the connection
				// is unusable and the result stays false.
				mChannel.socket().sendUrgentData(255);
				bReturn = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bReturn;
	}
	
	private synchronized boolean repareRead() {
		boolean bReturn = true;
		try {
			// Assigning a new selector also ends any older receive loop, because that loop exits
			// once mSelector no longer equals the selector it captured.
			mSelector = Selector.open();
			if (mSelector != null) {
				mChannel.register(mSelector, SelectionKey.OP_READ);
			} else {
				bReturn = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}

	private class RevMsgRunnable implements Runnable {

		public void run() {
			revMsg();
		}

	}

	public void revMsg() {
		// Captured once so the loop can tell when a reconnect has replaced the selector.
		final Selector selector = mSelector;
		if (selector != null) {
			// once the connection is seen as lost, stop selecting and only wait
			boolean bIsSuess = true;
			while (mIsInit && selector == mSelector) {
				if (!isConnect()) {
					bIsSuess = false;
				}
				if (!bIsSuess) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						while (mIsInit && selector == mSelector && selector.select() > 0) {
							Iterator<SelectionKey> it = selector
									.selectedKeys().iterator();
							while (it.hasNext()) {
								SelectionKey key = it.next();

								// 处理收到的消息
								if (key.isReadable()) {
									SocketChannel channel = (SocketChannel) key.channel();
									ByteBuffer byte_buff = ByteBuffer
											.allocate(READ_BUFF_SIZE);
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									int receive = 0;
									int len = 0;
									// A non-blocking read returns 0 once the socket is drained and
									// -1 at end of stream. For example, 5000 waiting bytes arrive
									// as chunks of 3000 and 2000, then a 0 ends the loop.
									while ((len = channel.read(byte_buff)) > 0) {
										byte_buff.flip();
										byte[] temp = new byte[len];
										receive += len;
										byte_buff.get(temp);
										bos.write(temp);
										byte_buff.clear();
									}
									// A readable event resets the watchdog count unless the
									// stream has ended.
									if (len >= 0) {
										timeOutCount = 0;
									}
									Log.i("bbbbb", "Receive="+HexUtils.bytes2HexStr(bos.toByteArray()));
									// The listener gets the bytes as a hex string; without a
									// listener they are printed as UTF-8 text.
									if (receive > 0) {
										if (ObServe != null) {
											ObServe.onReceiveMsg(HexUtils
													.bytes2HexStr(bos
															.toByteArray()));
										} else {
											String s = new String(bos
													.toString(BUFF_FORMAT));
											System.out
													.println("rev:" + s);
										}
									}
									key.interestOps(SelectionKey.OP_READ);
									if (len < 0) {
										// At end of stream the key is cancelled, so the selector
										// stops reporting this channel.
										key.cancel();
									}
									
								}
								it.remove();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class MyConnectRunnable implements Runnable {

		public void run() {
			try {
				InetSocketAddress sad = new InetSocketAddress(HostSetting.deviceHost(mRemoteIp), mPort);
				// The connect itself blocks, and the channel switches to non-blocking only
				// afterwards; register requires non-blocking mode and would otherwise throw
				// IllegalBlockingModeException.
				mChannel = SocketChannel.open(sad);
				if (mChannel != null) {
					mChannel.socket().setTcpNoDelay(false);
					mChannel.socket().setKeepAlive(true);
					mChannel.socket().setSoTimeout(TIME_OUT);
					mChannel.configureBlocking(false);
					mIsInit = repareRead();
					RevMsgRunnable mRevMsgRunnable = new RevMsgRunnable();
					new Thread(mRevMsgRunnable).start();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A failed connect calls close, which also clears the life flag and so stops the
				// watchdog.
				if (!mIsInit) {
					close();
				}
			}
		}

	}

	/* 计数判断 超时判断 */
	private static int timeOutCount = 0;
	private static boolean isOnLife = false;
	class CheckClientThread implements Runnable {
		public void run() {
			while (isOnLife) {
				try {
					LogHelper.i("uuu", "---checking---");
					Thread.sleep(6000);
					// wait for 6000ms
					TCPClient.timeOutCount++;
					// Received data resets the counter in revMsg, so the count only reaches 3
					// after about 18 seconds without input. Ticks 1 and 2 send a probe byte, and
					// tick 3 resets the count and reconnects.
					if (TCPClient.timeOutCount > 2) {
						// 三次判断依据
						TCPClient.timeOutCount = 0;
						LogHelper.i("uuu", "计数检查连接时异常 重连接...");
						reConnect();
					} else {
						mChannel.socket().sendUrgentData(0xFF);
					}
				} catch (Exception e) {
					LogHelper.i("uuu", "检查连接时异常");
					// A failed check reconnects only while Wi-Fi is connected; otherwise it waits
					// for the next round.
					if (!NetUtil.IsWiFiConnected(App.Context())) {

					} else {
						// 否则，启动重连接
						LogHelper.i("uuu", "检查连接时异常！启动重连！");
						reConnect();
					}
				}
			}
		}
	}

	/**
	 * Static, so the last listener set on any instance receives data from every instance.
	 */
	public static onMsgGetObserve ObServe;

	public void setOnReceiveMsgListener(onMsgGetObserve observe) throws IOException{
		isOnLife=true;
		ObServe = observe;
	}

	/**
	 * 消息回调函数
	 */
	public interface onMsgGetObserve {
		public void onReceiveMsg(String data);
	}

	/**
	 * Converts the hex text to bytes and sends them on a new thread, so the caller gets no result,
	 * and the send order across calls depends on thread scheduling.
	 */
	public void sendMsg2iFavine(final String msg) {
		LogHelper.i("bbbbb", "send:"+msg);
		
		try {
			isOnLife=true;
			new Thread(new Runnable() {
				public void run() {
					sendMsg(HexUtils.hexStringToBytes(msg));
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
