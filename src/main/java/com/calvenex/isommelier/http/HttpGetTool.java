/*
 * Builds query-string URLs for a device's wop_ endpoints from the static host field ip, and passes
 * each URL with the caller's handler h to the client object b or to ApiHttpClient.get. Many
 * operations first check App.IS_HTTP_TYPE. When it is false, they call the matching AcrossGetTool
 * method instead of building a URL, and getinstance is where that flag gets cleared. Free-text
 * values are percent-escaped by chained replace calls, which often rewrite WineBean fields in
 * place. Multi-step actions are chained through nested handlers with 300 ms pauses, and static
 * helpers reduce a response body to "200" or an error id.
 */
package com.calvenex.isommelier.http;

import com.b.a.a.b;
import com.b.a.a.h;
import com.calvenex.isommelier.bean.WineBean;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.ISOStringUtils;
import com.calvenex.isommelier.util.LogHelper;

import org.apache.http.Header;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds no instance fields, so the shared instance from getinstance carries no state of its own;
 * all configuration lives in the static ip and in App.
 */
public class HttpGetTool {
    /**
     * This is the same string that readInputStream and verifyResponeStatus return on success, so
     * callers can compare their results against OK.
     */
    public static final String OK = "200";
    private static HttpGetTool httpGetTool = null;
    /**
     * Every URL is built from this public static at call time, so a change here affects all later
     * requests, including the delayed start request queued by selectFnHotKey.
     */
    public static String ip = "192.168.116.254";

    /**
     * The method is synchronized so two threads cannot each create an instance. Every call, not
     * just the first, rechecks App.ip and may clear App.IS_HTTP_TYPE; this method never sets the
     * flag back to true.
     */
    public static synchronized HttpGetTool getinstance() {
        if (httpGetTool == null)
            httpGetTool = new HttpGetTool();
        // When App.ip equals this fixed address literal, later calls here take their AcrossGetTool
        // branch instead of building an HTTP URL.
        if ("10.10.100.254".equals(App.ip)) {
            App.IS_HTTP_TYPE = false;
        }

        return httpGetTool;
    }


    /**
     * searchKey and dateTime are escaped only when BaseUtil.isNull reports them as present. For
     * example, the name "Pinot Noir" is sent as wname=Pinot%20Noir.
     */
    public void getXmlBySearch(b client, h handler, String searchKey, String dateTime, String country, int page, int pagesize) {
        if (!BaseUtil.isNull(searchKey)) {
            searchKey = searchKey.replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e").replaceAll("\"",
                    "%22");
        }
        if (!BaseUtil.isNull(dateTime)) {
            dateTime = dateTime.replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e");
            if (dateTime.length() == 0) {
                searchKey = "    ";
            }
        }

        String url = "http://" + ip + "/wop_sql?wname=" + searchKey + "&wdate=" + dateTime + "&wchate=" + country;
        client.b(url, handler);
    }


    /**
     * There is no AcrossGetTool branch here, so this request is built as an HTTP URL whatever
     * App.IS_HTTP_TYPE holds.
     */
    public void getMacAddres(b client, h handler) {
        LogHelper.i("test", "ip===" + ip);
        String url = "http://" + ip + "/wop_gmac";
        client.b(url, handler);
    }

    /**
     * 添加葡萄酒
     */
    public void addWine(b client, h handler, WineBean wineBean) {
        // ISOStringUtils.change runs before the null check and its result replaces the field. The
        // bean's fields are overwritten in place, so the caller's WineBean holds the escaped
        // values after this call.
        wineBean.wineName = ISOStringUtils.change(wineBean.wineName);
        if (!BaseUtil.isNull(wineBean.wineName)) {
            // Non-breaking spaces become %20 and right single quotes are removed before the
            // plain-space pass. For example, "Mas d’Or" with a right single quote ends up as
            // "Mas%20dOr".
            wineBean.wineName = wineBean.wineName.replaceAll("\u00A0", "%20");
            wineBean.wineName = wineBean.wineName.replaceAll("\u2019", "");
            wineBean.wineName = wineBean.wineName.replaceAll(" ", "%20");
            wineBean.wineName = wineBean.wineName.replaceAll("`", "%60");
            wineBean.wineName = wineBean.wineName.replaceAll(">", "%3c");
            wineBean.wineName = wineBean.wineName.replaceAll("<", "%3e");
            wineBean.wineName = wineBean.wineName.replaceAll("\"", "%22");
        }


        // The winery, country and state fields get a shorter escape chain than the name: double
        // quotes are left as they are.
        if (!BaseUtil.isNull(wineBean.wineryName)) {
            wineBean.wineryName = wineBean.wineryName.replaceAll(" ", "%20");
            wineBean.wineryName = wineBean.wineryName.replaceAll("`", "%60");
            wineBean.wineryName = wineBean.wineryName.replaceAll(">", "%3c");
            wineBean.wineryName = wineBean.wineryName.replaceAll("<", "%3e");
        }
        if (!BaseUtil.isNull(wineBean.country)) {
            wineBean.country = wineBean.country.replaceAll(" ", "%20");
            wineBean.country = wineBean.country.replaceAll("`", "%60");
            wineBean.country = wineBean.country.replaceAll(">", "%3c");
            wineBean.country = wineBean.country.replaceAll("<", "%3e");
        }
        if (!BaseUtil.isNull(wineBean.state)) {
            wineBean.state = wineBean.state.replaceAll(" ", "%20");
            wineBean.state = wineBean.state.replaceAll("`", "%60");
            wineBean.state = wineBean.state.replaceAll(">", "%3c");
            wineBean.state = wineBean.state.replaceAll("<", "%3e");
        }
        // wzone is country and state joined with no separator, so "France" and "Bordeaux" give
        // wzone=FranceBordeaux. The year, duration and id fields are appended exactly as stored in
        // the bean.
        String url = "http://" + ip + "/wop_add?wname=" + wineBean.wineName + "&wyear=" + wineBean.wYear + "&wtime=" + wineBean.duration +
                "&wnameid=" + wineBean.wnameid + "&wchate=" + wineBean.wineryName + "&wzone=" + wineBean.country + wineBean.state +
                "&wflow=" + wineBean.wflow + "&woxy=" + wineBean.woxy + "&wyearid=" + wineBean.wyearid + "&wconfigid=" + wineBean
                .wconfigid;
        client.b(url, handler);

    }

    /**
     * 更新葡萄酒的
     */
    public void updateWine(b client, h handler, WineBean wineBean) {
        // With a null bean nothing is sent and the handler is never passed on.
        if (wineBean != null) {
            wineBean.wineName = ISOStringUtils.change(wineBean.wineName);
            if (!BaseUtil.isNull(wineBean.wineName)) {
                wineBean.wineName = wineBean.wineName.replaceAll(" ", "%20");
                wineBean.wineName = wineBean.wineName.replaceAll("`", "%60");
                wineBean.wineName = wineBean.wineName.replaceAll(">", "%3c");
                wineBean.wineName = wineBean.wineName.replaceAll("<", "%3e");
                wineBean.wineName = wineBean.wineName.replaceAll("\"", "%22");
            }
            // wdate is escaped in the bean itself, so the caller sees the escaped date afterwards.
            if (!BaseUtil.isNull(wineBean.wdate)) {
                wineBean.wdate = wineBean.wdate.replaceAll(" ", "%20");
                wineBean.wdate = wineBean.wdate.replaceAll("`", "%60");
                wineBean.wdate = wineBean.wdate.replaceAll(">", "%3c");
                wineBean.wdate = wineBean.wdate.replaceAll("<", "%3e");
            }
            if (!BaseUtil.isNull(wineBean.country)) {
                wineBean.country = wineBean.country.replaceAll(" ", "%20");
                wineBean.country = wineBean.country.replaceAll("`", "%60");
                wineBean.country = wineBean.country.replaceAll(">", "%3c");
                wineBean.country = wineBean.country.replaceAll("<", "%3e");
            }
            if (!BaseUtil.isNull(wineBean.wineryName)) {
                wineBean.wineryName = wineBean.wineryName.replaceAll(" ", "%20");
                wineBean.wineryName = wineBean.wineryName.replaceAll("`", "%60");
                wineBean.wineryName = wineBean.wineryName.replaceAll(">", "%3c");
                wineBean.wineryName = wineBean.wineryName.replaceAll("<", "%3e");
            }
            String url = "http://" + ip + "/wop_update?wid=" + wineBean.wine_id + "&wname=" + wineBean.wineName + "&wdate=" + wineBean
                    .wdate + "&wzone=" + wineBean.country + "&wchate=" + wineBean.wineryName;
            client.b(url, handler);
        }

    }

    /**
     * 设置热键
     */
    public void setHotKey(b client, final h handler, int keyNum, WineBean wineBean) {
        String searchKey;
        // The escaped name goes into the local searchKey, so wineBean.wineName keeps its original
        // text. By contrast, wYear, wflow and woxy are rewritten inside the bean.
        searchKey = ISOStringUtils.change(wineBean.wineName);
        if (!BaseUtil.isNull(searchKey)) {
            searchKey = searchKey.replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e").replaceAll("\"",
                    "%22");
            // An empty escaped name is replaced by four spaces, which are placed in the URL
            // without escaping.
            if (searchKey.length() == 0) {
                searchKey = "    ";
            }
        }
        if (!BaseUtil.isNull(wineBean.wYear)) {
            wineBean.wYear = wineBean.wYear.replaceAll(" ", "%20");
            wineBean.wYear = wineBean.wYear.replaceAll("`", "%60");
            wineBean.wYear = wineBean.wYear.replaceAll(">", "%3c");
            wineBean.wYear = wineBean.wYear.replaceAll("<", "%3e");
            if (wineBean.wYear.length() == 0 || wineBean == null) {
                wineBean.wYear = "   ";
            }
        }
        // Flow and oxygen values get the same four-character escape chain as the year.
        if (!BaseUtil.isNull(wineBean.wflow)) {
            wineBean.wflow = wineBean.wflow.replaceAll(" ", "%20");
            wineBean.wflow = wineBean.wflow.replaceAll("`", "%60");
            wineBean.wflow = wineBean.wflow.replaceAll(">", "%3c");
            wineBean.wflow = wineBean.wflow.replaceAll("<", "%3e");
        }
        if (!BaseUtil.isNull(wineBean.woxy)) {
            wineBean.woxy = wineBean.woxy.replaceAll(" ", "%20");
            wineBean.woxy = wineBean.woxy.replaceAll("`", "%60");
            wineBean.woxy = wineBean.woxy.replaceAll(">", "%3c");
            wineBean.woxy = wineBean.woxy.replaceAll("<", "%3e");
        }
        // In non-HTTP mode the bean goes to AcrossGetTool with an escaped year, flow and oxygen
        // but its unescaped name, because searchKey is never copied back into the bean.
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().setHotKey(handler, keyNum, wineBean);
        } else {
            // A name with Chinese characters is replaced by "Decanting" both in searchKey and in
            // the bean, so the caller's bean keeps that replacement.
            if (BaseUtil.isChineseChar(wineBean.wineName)) {
                wineBean.wineName = "Decanting";
                searchKey = "Decanting";
            }
            String url = "http://" + ip + "/wop_hotkey?keyid=" + keyNum + "&wname=" + searchKey + "&wyear=" + wineBean.wYear + "&wtime=" +
                    wineBean
                            .duration +
                    "&wflow=" + wineBean.wflow + "&woxy=" + wineBean.woxy + "&wyearid=" + wineBean.wyearid + "&wconfigid=" + wineBean.wconfigid;
            LogHelper.i("bbbbb", "setHotKeyApi:" + url);
            // This is the one request in the class that calls client.c and client.d before
            // client.b.
            client.c(true);
            client.d(false);
            client.b(url, handler);
        }
    }


    /**
     * getLinkstatus, getWifiVer, getproductid, getMcuversion and getDevinfo all fall back to
     * AcrossGetTool.getDevinfo in non-HTTP mode, so in that mode those five calls issue the same
     * request.
     */
    public void getLinkstatus(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getDevinfo(handler);
        } else {
            String url = "http://" + ip + "/wop_linkstatus";
            client.b(url, handler);
        }
    }

    public void getAuthority(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getAuthority(handler);
        } else {
            String url = "http://" + ip + "/wop_authority";
            client.b(url, handler);
        }
    }

    public void forgotAuthor(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().releaseAuth(handler);
        } else {
            String url = "http://" + ip + "/wop_releaseauthority";
            client.b(url, handler);
        }
    }


    /**
     * 打开路由WPS的接口
     */
    public void setRouteWps(b client, final h handler) {
        // There is no AcrossGetTool branch here, so this request is built as an HTTP URL whatever
        // App.IS_HTTP_TYPE holds.
        String url = "http://" + ip + "/wop_wpsButton";
        client.b(url, handler);
    }

    public void getWifiVer(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getDevinfo(handler);
        } else {
            String url = "http://" + ip + "/wop_getversion";
            client.b(url, handler);
        }
    }

    public void setSsidEnable(b client, final h handler, String enable) {
        // enable is appended exactly as passed, with no escaping.
        String url = "http://" + ip + "/wop_hiddenssid?enable=" + enable;
        client.b(url, handler);
    }

    /* *****************************************硬件控制接口**************************************** */

    /**
     * 开始
     */
    public void setStart(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().setStart(handler);
        } else {
            String url = "http://" + ip + "/wop_startstats";
            client.b(url, handler);
        }
    }

    /**
     * 暂停
     */
    public void setPause(b client, final h handler) {
        // Unlike setStart and setStop, pause has no non-HTTP branch, so it still builds an HTTP
        // URL when App.IS_HTTP_TYPE is false.
        String url = "http://" + ip + "/wop_waitstats";
        client.b(url, handler);
    }

    /**
     * 停止(接口是停止)
     */
    public void setStop(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().setStop(handler);
        } else {
            String url = "http://" + ip + "/wop_stopstats";
            client.b(url, handler);
        }
    }

    /* *****************************************状态API**************************************** */
    public void getWifiList(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getWifiList(handler);
        } else {
            String url = "http://" + ip + "/wop_apsurvey";
            client.b(url, handler);
        }
    }

    public void getHotkey(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getHotkey(handler);
        } else {
            String url = "http://" + ip + "/wop_gethotkey";
            client.b(url, handler);
        }
    }

    public void getDevinfo(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getDevinfo(handler);
        } else {
            String url = "http://" + ip + "/wop_devinfo";
            client.b(url, handler);
        }
    }

    public void getproductid(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getDevinfo(handler);
        } else {
            String url = "http://" + ip + "/wop_getproductid";
            client.b(url, handler);
        }
    }

    public void getStatus(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getStatus(handler);
        } else {
            String url = "http://" + ip + "/wop_status";
            client.b(url, handler);
        }
    }

    public void getMcuversion(b client, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().getDevinfo(handler);
        } else {
            String url = "http://" + ip + "/wop_mcuversion";
            client.b(url, handler);
        }
    }

    /**
     * With isChangeWine set, the start request is sent from a new thread after a fixed 300 ms, not
     * after the wop_waiter reply arrives. The two requests are ordered only by that delay, and
     * both are given the same handler.
     */
    public void selectFnHotKey(b client, final h handler, final boolean isChangeWine, int keyNum) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().selectFnHotKey(handler, isChangeWine, keyNum);
        } else {
            String url = "http://" + ip + "/wop_waiter?keyid=" + keyNum;
            client.b(url, handler);
            if (isChangeWine) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // An interrupt is only printed, and the start request is still sent.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        String url = "http://" + ip + "/wop_startstats";
                        client.b(url, handler);
                    }
                }).start();
            }
        }
    }

    /**
     * Sends stop, then the wop_waiter settings URL from setWine, then start, each from the
     * previous step's onSuccess after a 300 ms sleep. Only the final start reply goes straight to
     * the caller's handler. A failure at stop or at settings is forwarded to handler.onFailure and
     * ends the chain there.
     */
    public void waiterWine(b client, final h handler, final WineBean wineBean) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().waiterWine(handler, wineBean);
        } else {
            String url = "http://" + ip + "/wop_stopstats";
            client.b(url, new h() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The sleep blocks whichever thread delivers this onSuccess for the full
                        // 300 ms.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // setWine rewrites the fields of wineBean in place, so the caller's bean holds
                    // the normalised, escaped values once this step runs.
                    String url = setWine(wineBean);
                    client.b(url, new h() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            String url = "http://" + ip + "/wop_startstats";
                            client.b(url, handler);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            handler.onFailure(statusCode, headers, responseBody, error);
                        }

                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handler.onFailure(statusCode, headers, responseBody, error);
                }

            });
        }
    }

    /**
     * Normalises and escapes selectBean in place and returns the wop_waiter URL without sending
     * it; in this class waiterWine is its caller.
     */
    final String setWine(WineBean selectBean) {
        // Because || short-circuits, Integer.valueOf only runs on values that isNumeric accepts.
        // For example, "3" and "abc" both become "5", while "12" is kept.
        if (!BaseUtil.isNumeric(selectBean.duration) || Integer.valueOf(selectBean.duration) < 5) {
            selectBean.duration = "5";
        }
        selectBean.wineName = ISOStringUtils.change(selectBean.wineName);
        // A missing year is filled with four spaces. If isNull treats those spaces as present, the
        // block below turns them into %20%20%20%20.
        if (BaseUtil.isNull(selectBean.wYear)) {
            selectBean.wYear = "    ";
        }
        if (!BaseUtil.isNull(selectBean.wineName)) {
            selectBean.wineName = selectBean.wineName.replaceAll("\u00A0", "%20");
            selectBean.wineName = selectBean.wineName.replaceAll("\u2019", "");
            selectBean.wineName = selectBean.wineName.replaceAll(" ", "%20");
            selectBean.wineName = selectBean.wineName.replaceAll("`", "%60");
            selectBean.wineName = selectBean.wineName.replaceAll(">", "%3c");
            selectBean.wineName = selectBean.wineName.replaceAll("<", "%3e");
            selectBean.wineName = selectBean.wineName.replaceAll("\"", "%22");
        }
        if (!BaseUtil.isNull(selectBean.wYear)) {
            selectBean.wYear = selectBean.wYear.replaceAll(" ", "%20");
            selectBean.wYear = selectBean.wYear.replaceAll("`", "%60");
            selectBean.wYear = selectBean.wYear.replaceAll(">", "%3c");
            selectBean.wYear = selectBean.wYear.replaceAll("<", "%3e");
        }
        if (!BaseUtil.isNull(selectBean.woxy)) {
            selectBean.woxy = selectBean.woxy.replaceAll(" ", "%20");
            selectBean.woxy = selectBean.woxy.replaceAll("`", "%60");
            selectBean.woxy = selectBean.woxy.replaceAll(">", "%3c");
            selectBean.woxy = selectBean.woxy.replaceAll("<", "%3e");
        }
        if (!BaseUtil.isNull(selectBean.wflow)) {
            // replace and replaceAll give the same result here: space, backquote, < and > are not
            // regex metacharacters, and the replacements contain no $ or backslash.
            selectBean.wflow = selectBean.wflow.replace(" ", "%20");
            selectBean.wflow = selectBean.wflow.replace("`", "%60");
            selectBean.wflow = selectBean.wflow.replace(">", "%3c");
            selectBean.wflow = selectBean.wflow.replace("<", "%3e");
        }

        if (!BaseUtil.isNull(selectBean.wyearid)) {
            selectBean.wyearid = selectBean.wyearid.replace(" ", "%20");
            selectBean.wyearid = selectBean.wyearid.replace("`", "%60");
            selectBean.wyearid = selectBean.wyearid.replaceAll(">", "%3c");
            selectBean.wyearid = selectBean.wyearid.replaceAll("<", "%3e");
        }
        if (!BaseUtil.isNull(selectBean.wconfigid)) {
            selectBean.wconfigid = selectBean.wconfigid.replace(" ", "%20");
            selectBean.wconfigid = selectBean.wconfigid.replace("`", "%60");
            selectBean.wconfigid = selectBean.wconfigid.replace(">", "%3c");
            selectBean.wconfigid = selectBean.wconfigid.replace("<", "%3e");
        }

        // The Chinese-character check runs after escaping, so a matching name is sent as the plain
        // word Decanting.
        if (BaseUtil.isChineseChar(selectBean.wineName)) {
            selectBean.wineName = "Decanting";
        }
        String url = "http://" + ip + "/wop_waiter?wname=" + selectBean.wineName + "&wyear=" + selectBean.wYear + "&wtime=" + selectBean
                .duration +
                "&wflow=" + selectBean.wflow + "&woxy=" + selectBean.woxy + "&wyearid=" + selectBean.wyearid + "&wconfigid=" + selectBean
                .wconfigid;
        return url;
    }

    /**
     * con路由
     */
    public void setUpperRouter(String ssid, String tkipaes, String enctype, String code, String extra, final h handler) {
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().setUpperRouter(ssid, tkipaes, enctype, code, extra, handler);
        } else {
            // "3" is also the result for a null or unrecognised enctype. For example, "none" gives
            // 0, "wep" 1, "wpa" 2, and "WPA2" or "WPAMIX" 3; every literal except the first is
            // matched ignoring case.
            String type = "3";
            //http://ip/wop_linkap?ssid=”ssid”&enctype=3&tkipaes=2&code=xxxxxx
            if (enctype != null) {
                if ("开放".equals(enctype) || "FREE".equalsIgnoreCase(enctype) || "NONE".equalsIgnoreCase(enctype)) {
                    type = "0";
                } else if ("WEP".equalsIgnoreCase(enctype)) {
                    type = "1";
                } else if ("WPA2".equalsIgnoreCase(enctype)) {
                    type = "3";
                } else if ("WPAMIX".equalsIgnoreCase(enctype)) {
                    //混合目前修改为WPA2.
                    type = "3";
                } else if ("WPA".equalsIgnoreCase(enctype)) {
                    type = "2";
                }
            }
            if (!BaseUtil.isNull(ssid)) {
                // % is escaped first so the %xx sequences added by the later replacements are not
                // escaped again. "my net" gives "my%20net"; escaping % last would give
                // "my%2520net". & and # are escaped because they would otherwise end the query
                // value or start a URL fragment.
                ssid = ssid.replaceAll("%", "%25").replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e")
                        .replaceAll("&", "%26").replaceAll("#", "%23");
            }
            if (!BaseUtil.isNull(code)) {
                code = code.replaceAll("%", "%25").replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e")
                        .replaceAll("&", "%26").replaceAll("#", "%23");
            }

            String url = "http://" + ip + "/wop_linkap?ssid=" + ssid + "&enctype=" + type + "&tkipaes=" + tkipaes + "&code=" + code;
            // This request goes through ApiHttpClient.get rather than a caller-supplied client, as
            // it also does in setLocalRouter.
            ApiHttpClient.get(url, handler);
        }

    }

    /**
     * local路由
     */
    public void setLocalRouter(String ssid, int type, String code, String type2, final h handler) {
        // In non-HTTP mode only ssid and the handler reach AcrossGetTool; type, code and type2 are
        // not used there.
        if (!App.IS_HTTP_TYPE) {
            AcrossGetTool.getInstance().setLocalRouter(ssid, handler);
        } else {
            if (!BaseUtil.isNull(ssid)) {
                ssid = ssid.replaceAll("%", "%25").replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e")
                        .replaceAll("&", "%26").replaceAll("#", "%23");
            }
            if (!BaseUtil.isNull(code)) {
                code = code.replaceAll("%", "%25").replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e")
                        .replaceAll("&", "%26").replaceAll("#", "%23");
            }
            if (!BaseUtil.isNull(type2)) {
                type2 = type2.replaceAll("%", "%25").replaceAll(" ", "%20").replaceAll("`", "%60").replaceAll(">", "%3c").replaceAll("<", "%3e")
                        .replaceAll("&", "%26").replaceAll("#", "%23");
            }
            // The int type is appended in decimal form, and type2 is sent under the oldcode
            // parameter.
            String url = "http://" + ip + "/wop_base?ssid=" + ssid + "&enctype=" + type + "&code=" + code + "&oldcode=" + type2;
            ApiHttpClient.get(url, handler);
        }
    }
    /* *****************************************************************************************************************************
     * 
     * 简单封装类
     * 
     ******************************************************************** */
    /**
     * 从输入流里读取内容
     *
     * @param is 输入流
     *
     * @return 状态码
     */
    public static String readInputStream(InputStream is) {
        // A null stream gives "connect error", the same result verifyResponeStatus gives for a
        // null string.
        if (is == null) {
            return "connect error";
        }
        BufferedReader br = null;
        String result = "";
        String line = "";
        try {
            // Lines are appended with no separator, so the whole body is checked for ERROR as one
            // string.
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String Msg = sb.toString();
            LogHelper.i("test", "1=====Msg====" + Msg);
            result = sb.toString();
            // Any body containing ERROR counts as a failure; if it lacks ERRORID tags, errorId
            // returns "Exception". Every other body, including an empty one, maps to "200".
            if (result.contains("ERROR")) {
                result = errorId(Msg);
            } else {
                result = "200";
            }
            LogHelper.i("test", "2=====Msg====" + Msg);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            result = "Exception";
        } finally {
            // The reader and the raw stream are both passed so each is closed even if the reader
            // was never created.
            closeInputStream(br, is);
            is = null;
        }
        return result;
    }

    /**
     * 判断请求状态
     *
     * @param result 请求返回值
     *
     * @return code 状态码
     */
    public static String verifyResponeStatus(String result) {
        // Applies the same classification as readInputStream to a body that has already been read
        // into a string.
        String code = "";
        if (result == null) {
            code = "connect error";
        } else {
            String Msg = result;
            LogHelper.i("test", "1=====Msg====" + Msg);
            code = result;
            if (code.contains("ERROR")) {
                code = errorId(Msg);
            } else {
                code = "200";
            }
            LogHelper.i("test", "2=====Msg====" + Msg);
        }
        return code;
    }

    /**
     * 关闭数据流
     *
     * @param closeables 流
     */
    private static String errorId(String msg) {
        // Takes the text between the ERRORID tags. For "<ERRORID>12</ERRORID>", start is 1+7+1=9
        // and end is 12-1=11, so the result is substring(9,11), which is "12". The -1 skips the <
        // before the closing tag.
        int start = msg.indexOf("ERRORID") + "ERRORID".length() + 1;
        int end = msg.indexOf("/ERRORID") - 1;
        // If either tag is missing, indexOf returns -1, which makes end -2, so "Exception" is
        // returned. Empty tags, "<ERRORID></ERRORID>", give start 9 and end 9, so the result is an
        // empty string.
        return start <= end ? msg.substring(start, end) : "Exception";
    }

    /**
     * Null entries are skipped and an IOException from one close is ignored, so the remaining
     * closeables are still closed.
     */
    private static void closeInputStream(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
