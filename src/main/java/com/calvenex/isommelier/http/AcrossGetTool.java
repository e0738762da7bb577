/*
 * Sends command frames to one device through DeviceManager and hands each reply or timeout to a
 * per-command callback of type h. Each request method builds a hex frame, sends it, and records
 * its command code with the send time in MsgList, while the matching static h field holds the
 * callback. Incoming text reaches localMessage, which splits and verifies it and posts it to the
 * static handler; the handler clears the pending code and calls the stored callback. getInstance
 * creates the shared instance and starts two threads: MsgTimeOutObserve calls callbacks with null
 * after MSG_TIMEOUT, and CheckClientThread reconnects after a silent period. stopClient ends both
 * threads.
 */
package com.calvenex.isommelier.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.b.a.a.h;
import com.calvenex.isommelier.bean.WineBean;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.AcrossUtils;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.HexUtils;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.WineUtils;
import com.telbevan.telbevan.callback.ListCallback;
import com.telbevan.telbevan.callback.ResponseCallback;
import com.telbevan.telbevan.probe2.DeviceManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Callbacks, the pending table, the serial and the thread flags are all static, so every instance
 * shares them; accTool only marks which instance the background threads belong to.
 */
public class AcrossGetTool {

    public static final int SUCCESS = 2000;
    public static final int FAILED = 1000;
    public static final String MSG_RETAIN_FIELD = "0000";
    public static final String MSG_ACROSS_NOR = "00";
    public static final String MSG_ACROSS_WIFI = "01";
    public static final String MSG_ENCRYPT_YES = "01";
    public static final String MSG_ENCRYPT_NO = "00";
    /**
     * Frame start marker, added outside the AA to AA55 escaping so it stays a single AA.
     */
    private static final String MSG_HEAD = "AA";
    /**
     * Twelve uppercase characters taken from the app id with hyphens removed, and placed in every
     * frame after the first field. It is built when the class loads, so App.getInstance() must be
     * ready by then, and the id must keep at least 12 characters after the hyphens are removed, or
     * substring throws.
     */
    @SuppressLint("DefaultLocale")
    public static String MSG_Unique = App.getInstance().getAppId().replaceAll("-", "").substring(0, 12).toUpperCase();
    /**
     * One callback slot per command. Each request method stores a non-null argument here and keeps
     * the earlier callback when given null. A later call replaces the slot even while an earlier
     * request is still pending, so that earlier reply goes to the newer callback.
     */
    static h isHeart, getAuth, getDevInfos, releaseAuth,
            getStatus, setStart, setPause, setStop,
            getFn, setFn, selectfnKeys, getWifiLists, setUpperRouter, setLocalRouter, setAddress,
            setWifiMode, getICUpdateStatus, setiFAVINEOn, setiFAVINEOff, setiFAVINEPause, getWifiUpdateStatus, setICUpdate;
    /**
     * Serial number written into the next frame; sendMsg2iFAVINE advances it after the frame is
     * built and keeps it in the range 0 to 255.
     */
    static int Serial = 0;
    /**
     * Five-second ticks without incoming data, counted by CheckClientThread and set back to 0 by
     * every received message.
     */
    static int timeOutCount;
    /**
     * The instance the background threads belong to; each thread stops once this no longer equals
     * the instance it captured.
     */
    public static AcrossGetTool accTool;
    /**
     * Keeps CheckClientThread looping; stopClient clears it.
     */
    private static boolean isOnLife = false;
    /**
     * Receives the replies to the select and start steps of waiterWine.
     */
    private static h waiterHandler;
    /**
     * Registered with DeviceManager in getInstance. Any incoming call, even one with null or empty
     * text, counts as activity for CheckClientThread. Only parts that pass verifyMsg are posted,
     * as what 1, to handler, so all dispatch runs on the handler's thread.
     */
    private static ListCallback localMessage = (new ListCallback() {
        @Override
        public void onReceiveMsg(String msg) {
            timeOutCount = 0;
            LogHelper.i("aaaaa", "onReceiveMsg:" + msg);
            if (msg != null && !msg.equals("")) {
                // One incoming string may hold several frames; each is checked on its own, so one
                // bad part does not drop the others.
                Object[] subMsgs = AcrossUtils.getDataMsgs(msg);
                for (int i = 0, len = subMsgs.length; i < len; i++) {
                    String vMsg = (String) subMsgs[i];
                    if (AcrossUtils.verifyMsg(vMsg)) {
                        handler.obtainMessage(1, vMsg).sendToTarget();
                    }
                }
            }
        }
    });
    /**
     * Pending requests, mapping each command code to its send time in milliseconds as a decimal
     * string. A code is held at most once, and a repeated request leaves the first time in place,
     * so its timeout counts from the oldest unanswered send. The synchronized overrides lock the
     * map itself, which is the same monitor the synchronized (MsgList) blocks use.
     */
    static HashMap<String, String> MsgList = new HashMap<String, String>() {
        @Override
        public synchronized String put(String key, String value) {
            return super.put(key, value);
        }

        @Override
        public synchronized boolean containsKey(Object key) {
            return super.containsKey(key);
        }
    };
    /**
     * Milliseconds a code may stay in MsgList before its callback is called with null.
     */
    private static int MSG_TIMEOUT = 10000;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first loads
     * this class, and that thread must have one. Both replies and timeout callbacks run there.
     */
    final static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The result of parseMsg is read at indices 1 and 3, so it must hold at least
                    // four fields for every verified message.
                    String[] data = AcrossUtils.parseMsg((String) msg.obj);
                    LogHelper.i("aaaaa", "AcrossUtils:" + data[1] + "," + data[3]);
                    // data[1] is the command code of the reply. A reply whose code has no case, or
                    // whose handler is null, is dropped. A reply ends the pending MsgList entry, so
                    // only an unanswered request reaches its handler as null after MSG_TIMEOUT.
                    synchronized (MsgList) {
                        MsgList.remove(data[1]);
                    }
                    switch (data[1]) {
                        case "31":
                            if (isHeart != null)
                                isHeart.handle(data);
                            break;
                        case "32":
                            if (getAuth != null) getAuth.handle(data);
                            break;
                        case "33":
                            if (getDevInfos != null) getDevInfos.handle(data);
                            break;
                        case "34":
                            if (releaseAuth != null) releaseAuth.handle(data);
                            break;
                        case "35":
                            if (getAuth != null) getAuth.handle(data);
                            break;
                        case "36":
                            if (getStatus != null) getStatus.handle(data);
                            break;
                        case "37":
                            if (setStart != null) setStart.handle(data);
                            break;
                        case "38":
                            if (setPause != null) setPause.handle(data);
                            break;
                        case "39":
                            if (setStop != null) setStop.handle(data);
                            break;
                        case "3A":
                            if (getFn != null) getFn.handle(data);
                            break;
                        case "3B":
                            if (setFn != null) setFn.handle(data);
                            break;
                        case "3C":
                            if (selectfnKeys != null) selectfnKeys.handle(data);
                            break;
                        case "3D":
                            if (getWifiLists != null) getWifiLists.handle(data);
                            break;
                        case "3E":
                            if (setUpperRouter != null) setUpperRouter.handle(data);
                            break;
                        case "3F":
                            if (setAddress != null) setAddress.handle(data);
                            break;
                        case "41":
                            if (setiFAVINEOn != null) setiFAVINEOn.handle(data);
                            break;
                        case "42":
                            if (setiFAVINEOff != null) setiFAVINEOff.handle(data);
                            break;
                        case "45":
                            if (setLocalRouter != null) setLocalRouter.handle(data);
                            break;
                        case "46":
                            if (setWifiMode != null) setWifiMode.handle(data);
                            break;
                    }
                    break;
            }
        }
    };
    ;
    /**
     * The result of each send arrives here and is ignored; callers learn outcomes only through
     * replies or timeouts.
     */
    ResponseCallback responseCallBack = new ResponseCallback() {
        @Override
        public void onSuccess(String s) {

        }

        @Override
        public void onFailed(Exception e) {
        }

    };

    /**
     * Synchronized on the class, so only one caller creates the instance and its threads. isOnLife
     * is set before CheckClientThread starts because that thread's loop exits at once while the
     * flag is false. The listener is registered before connecting, so messages from the new
     * connection reach localMessage. Later calls return the existing instance without
     * reconnecting.
     */
    public static synchronized AcrossGetTool getInstance() {
        if (accTool == null) {
            // Set first: MsgTimeOutObserve runs only while accTool is set.
            accTool = new AcrossGetTool();
            new Thread(new MsgTimeOutObserve()).start();
            isOnLife = true;
            new Thread(new CheckClientThread()).start();
            DeviceManager.getInstance().setListener(localMessage);
            startConnect();
        }
        return accTool;
    }

    /**
     * Opens a connection only when DeviceManager reports none and a device is known; otherwise it
     * only sets isOnLife. CheckClientThread also calls it, so a link that is silent but still
     * connected is left as it is.
     */
    private static void startConnect() {
        isOnLife = true;
        if (!DeviceManager.getInstance().isConnected()) {//没有打开
            if (App.deviceBean != null) {
                LogHelper.i("bbbbb", "-----------createSocket---------");
                DeviceManager.getInstance().connect(App.deviceBean.getIp());
            }
        }
    }

    /**
     * Each request method builds its frame with the current Serial and then calls this method, so
     * the frame carries the value from before the increment. After 255 the next value is 0, so the
     * number repeats every 256 frames. Every frame goes to App.deviceBean.
     */
    final void sendMsg2iFAVINE(String msg) {
        LogHelper.i("aaaaa", "onSendingMsg:" + msg);
        Serial++;
        if (Serial == 256) Serial = 0;
        DeviceManager.getInstance().send(App.deviceBean, msg, responseCallBack);

    }

    /**
     * accTool is cleared first, so both background threads see a changed owner and leave their
     * loops: the observer within about 200 ms, and CheckClientThread after its current 5-second
     * sleep. Pending MsgList entries and stored callbacks remain; a later getInstance starts new
     * threads and a fresh connection.
     */
    public static void stopClient() {
        accTool = null;
        isOnLife = false;
        DeviceManager.getInstance().close();
        DeviceManager.getInstance().disconnect();
    }

    /**
     * Timeout routing is a separate table from the dispatch switch, and both must be edited
     * together. "35" yields null, so a 35 timeout is silent. "41", "42", "45" and "46" route to
     * their own handlers, "43" and "44" to getAuth and "47" to "49" to isHeart.
     */
    private static h getRespHandler(String msg) {
        // equalsIgnoreCase lets a lower-case key such as "3a" match as well. Any code not listed
        // returns null, and the timeout loop then removes the entry without calling anything.
        h respHandler = null;
        if ("31".equalsIgnoreCase(msg)) {
            respHandler = isHeart;
        } else if ("32".equalsIgnoreCase(msg)) {
            respHandler = getAuth;
        } else if ("33".equalsIgnoreCase(msg)) {
            respHandler = getDevInfos;
        } else if ("34".equalsIgnoreCase(msg)) {
            respHandler = releaseAuth;
        } else if ("35".equalsIgnoreCase(msg)) {
            respHandler = null;
        } else if ("36".equalsIgnoreCase(msg)) {
            respHandler = getStatus;
        } else if ("37".equalsIgnoreCase(msg)) {
            respHandler = setStart;
        } else if ("38".equalsIgnoreCase(msg)) {
            respHandler = setPause;
        } else if ("39".equalsIgnoreCase(msg)) {
            respHandler = setStop;
        } else if ("3A".equalsIgnoreCase(msg)) {
            respHandler = getFn;
        } else if ("3B".equalsIgnoreCase(msg)) {
            respHandler = setFn;
        } else if ("3C".equalsIgnoreCase(msg)) {
            respHandler = selectfnKeys;
        } else if ("3D".equalsIgnoreCase(msg)) {
            respHandler = getWifiLists;
        } else if ("3E".equalsIgnoreCase(msg)) {
            respHandler = setUpperRouter;
        } else if ("3F".equalsIgnoreCase(msg)) {
            respHandler = setAddress;
        } else if ("41".equalsIgnoreCase(msg)) {
            respHandler = setiFAVINEOn;
        } else if ("42".equalsIgnoreCase(msg)) {
            respHandler = setiFAVINEOff;
        } else if ("43".equalsIgnoreCase(msg)) {
            respHandler = getAuth;
        } else if ("44".equalsIgnoreCase(msg)) {
            respHandler = getAuth;
        } else if ("45".equalsIgnoreCase(msg)) {
            respHandler = setLocalRouter;
        } else if ("46".equalsIgnoreCase(msg)) {
            respHandler = setWifiMode;
        } else if ("47".equalsIgnoreCase(msg)) {
            respHandler = isHeart;
        } else if ("48".equalsIgnoreCase(msg)) {
            respHandler = isHeart;
        } else if ("49".equalsIgnoreCase(msg)) {
            respHandler = isHeart;
        }
        return respHandler;
    }

    /**
     * Frame layout shared by every request method: a four-character first field, MSG_Unique, the
     * serial, the command code and "0000", then any payload. The length prefix and the content are
     * escaped together, the signature is computed over the escaped body and then escaped itself,
     * and the leading AA stays unescaped.
     */
    public void getHeart(h _h) {
        if (_h != null) isHeart = _h;
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "310000";
        //文件头
        String M_HEAD = MSG_HEAD;
        //消息内容有AA变为AA55，字头AA不变，添加校验
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        //整个消息的十六进制字符串
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        //发送的消息
        sendMsg2iFAVINE(sHexStr);
        //添加到消息集合
        if (!MsgList.containsKey("31")) {
            // Recorded after sending; if a 31 request is already pending, its first time is kept.
            MsgList.put("31", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Requests code 32. Its callback also receives 35 replies and 43 and 44 timeouts, because
     * those route to getAuth.
     */
    public void getAuthority(h _h) {
        if (_h != null) getAuth = _h;
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "320000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("32")) {
            MsgList.put("32", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Code 33 with first field "0000"; both the reply and a timeout go to getDevInfos.
     */
    public void getDevinfo(h _h) {
        if (_h != null) getDevInfos = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "330000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("33")) {
            MsgList.put("33", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Code 34. The method and the callback field share the name releaseAuth, and inside this
     * method the bare name refers to the field.
     */
    public void releaseAuth(h _h) {
        if (_h != null) releaseAuth = _h;
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "340000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("34")) {
            MsgList.put("34", String.valueOf(System.currentTimeMillis()));
        }
    }

    public void setProductId(h _h, String productID) {
        if (_h != null) getAuth = _h;
        // The product id is sent as its length followed by its hex encoding. The callback is
        // stored in getAuth, so it receives 32 replies and 32 timeouts. 35 replies also go to
        // getAuth, and 35 timeouts to nobody.
        String PID = HexUtils.getStrHexLength(productID) + HexUtils.Str2HexString(productID);
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "350000" + PID;
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("35")) {
            MsgList.put("35", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Code 36 with no payload; the latest non-null callback passed here receives every 36 reply
     * and timeout.
     */
    public void getStatus(h _h) {
        if (_h != null) getStatus = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "360000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("36")) {
            MsgList.put("36", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Code 37. selectFnHotKey also calls this with selectfnKeys, which then stays the stored start
     * callback for later calls that pass null.
     */
    public void setStart(h _h) {
        if (_h != null) setStart = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "370000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("37")) {
            MsgList.put("37", String.valueOf(System.currentTimeMillis()));
        }
    }

    public void setPause(h _h) {
        if (_h != null) setPause = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "380000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("38")) {
            MsgList.put("38", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Code 39. waiterWine passes its own callback here, replacing any earlier setStop callback.
     */
    public void setStop(h _h) {
        if (_h != null) setStop = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "390000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("39")) {
            MsgList.put("39", String.valueOf(System.currentTimeMillis()));
        }
    }

    public void getHotkey(h _h) {
        if (_h != null) getFn = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "3A0000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("3A")) {
            MsgList.put("3A", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Code 3B carries the payload from setWineHotKey; if building that payload fails, the frame is
     * sent with no payload.
     */
    public void setHotKey(h _h, int sn, WineBean wb) {
        if (_h != null) setFn = _h;
        String FN = setWineHotKey(sn, wb);
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "3B0000" + FN;
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("3B")) {
            MsgList.put("3B", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Builds the key record: "0" plus sn; then for the name and for the year, the marker "01", a
     * length and the bytes as hex; then the hex time of duration. The slot field is two characters
     * only for sn 0 to 9: sn 2 gives "02", but sn 12 gives "012". On any exception, including a
     * null wb or a null field, it returns an empty string.
     */
    private static String setWineHotKey(int sn, WineBean wb) {
        String fn = "";
        try {
            // Name and year are converted to bytes with the charset getCharEncodeType gives for
            // "01" and then to hex, and each length is taken from that hex.
            String name = HexUtils.bytes2HexStr(wb.wineName.getBytes(AcrossUtils.getCharEncodeType(MSG_ACROSS_WIFI)));
            String year = HexUtils.bytes2HexStr(wb.wYear.getBytes(AcrossUtils.getCharEncodeType(MSG_ACROSS_WIFI)));
            fn = "0" + sn + MSG_ACROSS_WIFI + HexUtils.getHexStrHexLength(name) + name + MSG_ACROSS_WIFI + HexUtils.getHexStrHexLength(year) + year + WineUtils.getHexTime(wb.duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fn;
    }

    /**
     * Code 3C, whose slot is "0" plus sn and is two characters only for sn 0 to 9.
     */
    public void selectFnHotKey(h _h, boolean isWaiter, int sn) {
        if (_h != null) selectfnKeys = _h;
        String FN = "0" + sn;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "3C0000" + FN;
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        // With isWaiter the selected key is started 300 ms later (as HttpGetTool does), and the
        // start's reply goes to selectfnKeys too.
        if (isWaiter) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                        // Goes through getInstance, which creates a new instance, threads and
                        // connection if stopClient ran during the pause. Exceptions, including an
                        // interrupted sleep, are dropped, and the start is then not sent.
                        AcrossGetTool.getInstance().setStart(selectfnKeys);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
        // The 3C entry is recorded right after the delayed thread starts, without waiting for it.
        if (!MsgList.containsKey("3C")) {
            MsgList.put("3C", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Stores _h in waiterHandler. It rewrites the caller's WineBean name to "Decanting" when it
     * contains Chinese characters, then, as HttpGetTool does, stops, puts the wine on key 0 and
     * selects and starts that key; the select's and the start's replies go to waiterHandler.
     */
    public void waiterWine(h _h, final WineBean wb) {
        if (_h != null) waiterHandler = _h;
        // The bean is changed in place, so the caller also sees the new name.
        if (BaseUtil.isChineseChar(wb.wineName)) wb.wineName = "Decanting";
        // Each step runs only when the previous reply is non-null, so a timeout, which passes
        // null, ends the chain at that step. The stop callback replaces setStop, and the key
        // callback replaces setFn.
        setStop(new h() {
            @Override
            public void handle(String[] s) {
                if (s != null) setHotKey(new h() {
                    @Override
                    public void handle(String[] s) {
                        if (s != null) selectFnHotKey(waiterHandler, true, 0);
                    }
                }, 0, wb);
            }
        });
    }

    /**
     * Code 3D; getWifiLists receives the array that parseMsg produced, or null on timeout.
     */
    public void getWifiList(h _h) {
        if (_h != null) getWifiLists = _h;
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "3D0000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("3D")) {
            MsgList.put("3D", String.valueOf(System.currentTimeMillis()));
        }
    }

    public void setLocalRouter(String pwd, h _h) {
        if (_h != null) setLocalRouter = _h;
        // Code 45 with the "04" field, then the password's length and hex encoding. A 45 timeout
        // goes to setLocalRouter.
        String BODY = "04" + HexUtils.getStrHexLength(pwd) + HexUtils.Str2HexString(pwd);
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "450000" + BODY;
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("45")) {
            MsgList.put("45", String.valueOf(System.currentTimeMillis()));
        }
    }

    @SuppressLint("DefaultLocale")
    public void setUpperRouter(String v, String ip, String maskIP, String essid, String pwd, h _h) {
        if (_h != null) setUpperRouter = _h;
        // The first field is pwd exactly as passed, with its length measured as a hex string, so
        // pwd must already be hex. The second field is essid, hex-encoded here. Replies to 3E
        // reach setUpperRouter.
        String essidHex = HexUtils.getHexStrHexLength(pwd) + pwd;
        String pwdHex = HexUtils.getHexStrHexLength(HexUtils.Str2HexString(essid)) + HexUtils.Str2HexString(essid);
        String BODY = essidHex + pwdHex;
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "3E0000" + BODY;
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("3E")) {
            MsgList.put("3E", String.valueOf(System.currentTimeMillis()));
        }
    }

    public void setWifiMode(h _h, String wifiMode) {
        if (_h != null) setWifiMode = _h;
        // wifiMode is appended unchanged, so it must already be an even-length hex string. A 46
        // timeout is delivered to setWifiMode.
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "460000" + wifiMode;
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("46")) {
            MsgList.put("46", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Sends code 3F with no payload; replies and timeouts for 3F both reach setAddress.
     */
    private void setAddress(h _h, String mac, String portion_1, String portion_2, String portion_3) {
        if (_h != null) setAddress = _h;
        String MSG = "0100" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "3F0000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("3F")) {
            MsgList.put("3F", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Code 41; replies and timeouts both reach setiFAVINEOn, and code 42 below follows the same
     * pattern.
     */
    public void setiFAVINEOn(h _h) {
        if (_h != null) setiFAVINEOn = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "410000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("41")) {
            MsgList.put("41", String.valueOf(System.currentTimeMillis()));
        }
    }

    public void setiFAVINEOff(h _h) {
        if (_h != null) setiFAVINEOff = _h;
        String MSG = "0000" + MSG_Unique + AcrossUtils.getInt2HexStr(Serial) + "420000";
        String M_HEAD = MSG_HEAD;
        String M_BODY = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(MSG) + MSG);
        String sHexStr = M_HEAD + M_BODY + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(M_BODY));
        sendMsg2iFAVINE(sHexStr);
        if (!MsgList.containsKey("42")) {
            MsgList.put("42", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Polls MsgList every 200 ms while its captured owner is current. The loop ends when
     * stopClient clears accTool or a new instance replaces it.
     */
    static class MsgTimeOutObserve implements Runnable {
        private final AcrossGetTool owner = accTool;

        @Override
        public void run() {
            while (accTool != null && accTool == owner) {
                try {
                    synchronized (MsgList) {
                        Iterator<String> it = MsgList.keySet().iterator();
                        String key = null;
                        long cT = System.currentTimeMillis();
                        while (it.hasNext()) {
                            key = it.next();
                            // Example: a code sent at t = 0 and checked at t = 10100 gives 10100 >
                            // 10000, so it expires. At exactly 10000 it waits for the next pass,
                            // so timeouts fire about 10 to 10.2 seconds after the first send.
                            if (cT - Long.parseLong(MsgList.get(key)) > MSG_TIMEOUT) {
                                final h respHandler = getRespHandler(key);
                                if (respHandler != null) {
                                    // The null call is posted to handler, so timeouts run on the
                                    // same thread as replies and only after the lock is released.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            respHandler.handle(null);
                                        }
                                    });
                                }
                                // Removed through the iterator, the allowed way to delete during
                                // iteration. The entry is removed even when no callback exists, as
                                // for 35.
                                it.remove();
                            }
                        }
                    }
                    // Sleeps outside the lock, so request methods can record codes in between
                    // passes. An exception, such as a stored time that does not parse, is printed
                    // and the loop continues.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Counts silent 5-second periods and calls startConnect after the third. For example, 15
     * seconds with no data leads to one reconnect attempt, and then counting starts again.
     */
    static class CheckClientThread implements Runnable {
        private final AcrossGetTool owner = accTool;

        @Override
        public void run() {
            while (isOnLife && accTool == owner) {
                try {
                    LogHelper.i("bbbbb", "-------------checking-----------");
                    Thread.sleep(5000);
                    timeOutCount++;
                    // A message between ticks resets the count, so only three ticks in a row
                    // without data lead to startConnect.
                    if (timeOutCount > 2) {
                        timeOutCount = 0;
                        LogHelper.i("bbbbb", "--------计数检查连接时异常 重连接------");
                        startConnect();
                    }

                } catch (Exception e) {
                    // Errors, including an interrupted sleep, are logged, and the loop goes on
                    // until isOnLife is false or the owner changes.
                    LogHelper.i("bbbbb", "-----------Exception---------");
                }
            }
        }
    }

}
