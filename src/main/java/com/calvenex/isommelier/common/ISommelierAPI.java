/*
 * Holds the server endpoint URLs and the background routines that log in and push locally stored
 * decant records to the server. autoLogin posts the saved credentials on a new thread. On status
 * "200" it stores the returned user on App, saves it to the session and starts
 * sendAllRecord2Server. That method uploads each pending record through sendRecord, then, when a
 * user is set, sends the IDs of user-pending records through updateUserRecord. Every request
 * treats null and the three error strings returned by HttpUtil as failure, and local rows are
 * marked as uploaded only on a "200" status.
 */
package com.calvenex.isommelier.common;

import android.content.Context;

import com.google.gson.Gson;
import com.calvenex.isommelier.bean.DecantRecordInfo;
import com.calvenex.isommelier.bean.DecantRecordResult;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.db.DecantRecordService;
import com.calvenex.isommelier.http.HttpUtil;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.ObjectUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ISommelierAPI {



	/**
	 * A complete URL on a separate host with its own query string; it is not built from
	 * API_ADDRESS.
	 */
	public final static String RECORD_WINE="http://api.winelabel.example"
			+"/redWineLabel/redWine?app_version=1";


	/**
	 * Base of every API_* endpoint below, each formed by appending a path. The trailing slash is
	 * what separates the base from paths such as signup.
	 */
	private static final String API_ADDRESS="https://api.sommelier.example/v4/Api/App/";
	public static final String API_APIREG=API_ADDRESS+"signup";
	public static final String API_GETAREA=API_ADDRESS+"getArea";
	public static final String API_GETCOUNTRY=API_ADDRESS+"getCountry";
	public static final String API_GETWINE=API_ADDRESS+"searchWine";
	public static final String API_LOGIN=API_ADDRESS+"login";
	public static final String API_RESETPASSWORD=API_ADDRESS+"forgotPassword";
	public static final String API_CHANGEPASSWORD_BY_CODE=API_ADDRESS+"changePasswordByIdentified";
	public static final String API_LOGOUT=API_ADDRESS+"logout";
	public static final String API_RESETPASSWD=API_ADDRESS+"resetPasswd";
	public static final String API_SENDRECORD=API_ADDRESS+"sendRecord";
	public static final String API_CRASHBACK=API_ADDRESS+"crashback";
	public static final String API_getJSSearchHistory=API_ADDRESS+"getJSSearchHistory";
	public static final String API_MORE_RECORD=API_ADDRESS+"decantHistoryInDetail";
	public static final String API_CHECKVERSION=API_ADDRESS+"checkVersion";
	/**
	 * Unlike its neighbours this field is not final, so any code can reassign it at runtime.
	 */
	public static String API_getWeightVarietal=API_ADDRESS+"getWeightVarietal";
	public static final String API_getWineTypes=API_ADDRESS+"getWineTypes";
	public static final String API_getWineTypesVarietal=API_ADDRESS+"getWineTypesVarietal";
	public static final String API_getWineTypesCategory=API_ADDRESS+"getWineTypesCategory";
	public static final String API_getWineDecantData=API_ADDRESS+"getWineDecantData";
	public static final String API_UPDATEHEADIMG=API_ADDRESS+"updateHeadImg";
	public static final String API_EDIT_MEBER=API_ADDRESS+"editMember";
	public static final String API_FEEDBACK=API_ADDRESS+"feedback";
	public static final String API_WINE_ADD=API_ADDRESS+"addWine";
	public static final String API_WINE_LIST=API_ADDRESS+"wineList";
	public static final String API_WINERY_LIST=API_ADDRESS+"wineryList";
	public static final String API_WINE_EDIT=API_ADDRESS+"editWine";
	public static final String API_WINE_GET=API_ADDRESS+"getWine";
	public static final String API_WINERY_GET=API_ADDRESS+"getWinery";
	public static final String API_WINE_IMAGEQUERY=API_ADDRESS+"wine/imageQuery";
	public static final String API_WINARY_ADD=API_ADDRESS+"winary/add";
	public static final String API_WINARYQUERY=API_ADDRESS+"sommelier/winaryQuery";
	public static final String API_IMAGE_EDIT=API_ADDRESS+"editImage";
	public static final String API_TURN_TO_PREMIER_USER=API_ADDRESS+"turnToPremierUser";
	public static final String API_WINERY_ADD=API_ADDRESS+"addWinery";
	public static final String API_WINERY_EDIT=API_ADDRESS+"editWinery";
	public static final String API_DELETE_WINE=API_ADDRESS+"deleteWine";
	public static final String API_CREATE_IMAGE_CACHE=API_ADDRESS+"createImageCache";

	public static final String API_WINECOMMENTS=API_ADDRESS+"setWineComments";

	/**
	 * Both constants share the decantHistory path and differ only in the type query parameter;
	 * API_DECANT_HISTORY further down is the same path without a query.
	 */
	public static final String API_DECANT_HISTORY_CUSTOM=API_ADDRESS+"decantHistory"+"?type=custom";
	public static final String API_DECANT_HISTORY_WINECLOUD=API_ADDRESS+"decantHistory"+"?type=winecloud";

	public static final String API_FAVORITE_WINE_GET=API_ADDRESS+"getWineFavoStatus";

	public static final String API_FAVORITE_WINE_LIST=API_ADDRESS+"getUserFavoWineList";

	public static final String API_FAVORITE_WINE_DELE=API_ADDRESS+"delSommelierFavoritesWine";

	public static final String API_FAVORITE_WINE_ADD=API_ADDRESS+"addSommelierFavoritesWine";

	public static final String API_FAVORITE_WINERY_LIST = API_ADDRESS+"getUserFavoWineryList";

	public static final String API_DEL_WINERY_FAVORITE = API_ADDRESS+"delSommelierFavoritesWinery";

	public static final String API_SEARCH_WINERY= API_ADDRESS+"searchWinery";

	public static final String API_ADD_FAVORITE_WINERY= API_ADDRESS+"addSommelierFavoritesWinery";

	public static final String API_GET_WINEDETAIL = API_ADDRESS+"getWineDetail";

	public static final String API_GET_FAVORITE_WINERY_LIST = API_ADDRESS+"getUserFavoWineryList";

	public static final String API_GET_WINERY_DETAIL = API_ADDRESS+"getWineryDetail";

	public static final String API_GET_WINERY_FAVORITE_STATUS = API_ADDRESS+"getWineryFavoStatus";

	public static final String API_GET_WINE_DCANTTIME = API_ADDRESS+"getWineDecantTime";

	public static final String API_MODIFYBACKGROUND = API_ADDRESS+"sommelier/modifyBackground";

	public static final String API_ADDWINE_ID = API_ADDRESS+"postData";

	public static final String API_ADDWINE = API_ADDRESS+"addWine";

	/**
	 * Ends in "?" so callers can append query parameters directly.
	 */
	public static final String API_CHECK_WIFI_VERSION = API_ADDRESS+"getWifiDrive?";
	public static final String API_DELETE_WINERY= API_ADDRESS+"deleteWinery";

	public static final String API_DELETE_RECORD= API_ADDRESS+"deleteRecord";

	private static final String API_HOST="api.sommelier.example";
	private static final String API_HOST_TEST="api.test.sommelier.example/v4";
	private static final String API_HOST_PRO="api.sommelier.example/v4";

	public static final String API_DECANT_HISTORY = API_ADDRESS+"decantHistory";
	//校正开瓶记录
	public static final String API_DECANT_HISTORY_DATA_CORRECTION = API_ADDRESS+"decantHistoryDataCorrection";

	/**
	 * Host name only, with no scheme or version path, taken from API_HOST rather than the test
	 * host.
	 */
	public static final String HOST=API_HOST;



	/**
	 * Returns as soon as the worker thread starts, so the class lock covers only the thread launch
	 * and not the request; data must already hold a username and password.
	 */
	public static synchronized void autoLogin(final Context ctx, final UserData data){
		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("username",data.getData().getUsername()));
				list.add(new BasicNameValuePair("password",data.getData().getPassword()));
				// The result is either the response body or one of the error strings checked
				// below.
				String result=HttpUtil.StartHttpRquset(API_LOGIN, list, 2);
				// the response carries the session token, so only its presence is logged
				LogHelper.i("aaaaa", "autoLogin=="+(result==null ? "null" : "received"));
				// A null result or any of these strings means the request failed; only other
				// results are parsed as JSON, and a failure changes no state.
				if(!"Exception".equals(result) && !"Request Timeout".equals(result) &&
						!"Read Data Exception".equals(result) && result!=null){

					Gson gson=new Gson();

					try {

						UserData mdata=gson.fromJson(result, UserData.class);
						if(mdata!=null){
							if("200".equals(mdata.getStatus())){
								// ctx is cast to App, so callers must pass the application
								// context; any other Context throws ClassCastException, which is
								// caught and printed below.
								App myApp=(App)ctx;
								// Copies the password that was sent onto the saved user, so the
								// session keeps the credentials a later autoLogin needs.
								mdata.getData().setPassword(data.getData().getPassword());
								myApp.setUser(mdata);
								ObjectUtil.userDataSaveSession(mdata, ctx);

								//上传所有未上传的开瓶记录
								sendAllRecord2Server(ctx);

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Like autoLogin, this returns once the thread starts, while the uploads run one after another
	 * on that thread.
	 */
	public static synchronized void sendAllRecord2Server(final Context ctx){
		new Thread(new Runnable() {
			@Override
			public void run() {

				DecantRecordService service=new DecantRecordService(ctx);
				ArrayList<DecantRecordInfo>  list=service.getAllUnUpdateDecantRecord();


				// sendRecord blocks this thread for each record in turn; a record whose upload
				// fails keeps its pending flag and is retried on the next call.
				for(int i=0;i<list.size();i++){

					sendRecord(ctx, list.get(i));

				}
				// The user-record correction needs a logged-in user, because updateUserRecord
				// reads its id and token from App.
				if(App.getInstance().getUser_2()!=null
						&& App.getInstance().getUser_2().getData()!=null){
					ArrayList<DecantRecordInfo>  list_2=new DecantRecordService(ctx).getAllUnUndateUserDecantRecord();
					String user_id=App.getInstance().getUser_2().getData().getUser_id();
					// An empty list skips the request entirely.
					if(list_2.size()>0){
						updateUserRecord(ctx, list_2, user_id);
					}

				}
			}
		}).start();
	}

	/**
	 * Performs the HTTP request on the calling thread, so it must not run on the Android main
	 * thread, where network access throws NetworkOnMainThreadException. Because it is static
	 * synchronized, concurrent calls run one at a time.
	 */
	public static synchronized void sendRecord(final Context ctx, final DecantRecordInfo info){
		LogHelper.i("aaaaa", "sendRecord----------------");
		ArrayList<BasicNameValuePair>  list=new ArrayList<BasicNameValuePair>();

		UserData user=App.getInstance().getUser_2();


		// With no user set, the record is sent with an empty user_id.
		if(user!=null && user.getData()!=null){
			list.add(new BasicNameValuePair("user_id", user.getData().getUser_id()));
		}else{
			list.add(new BasicNameValuePair("user_id", ""));
		}
		list.add(new BasicNameValuePair("serialnumber", App.SERIALNUMBER));
		// Appending "" converts each value to text; a null getter result becomes the literal
		// "null".
		list.add(new BasicNameValuePair("wine_year_id", info.getWine_year_id()+""));
		list.add(new BasicNameValuePair("decant_recipe_id", info.getDecant_recipe_id()+""));
		list.add(new BasicNameValuePair("wname", info.getWname()+""));
		list.add(new BasicNameValuePair("wyear", info.getWyear()+""));

		list.add(new BasicNameValuePair("wtime", info.getWtime()+""));

		list.add(new BasicNameValuePair("result", "1"));
		list.add(new BasicNameValuePair("source", "app"));
		list.add(new BasicNameValuePair("mac_address", info.getMac_address()+""));

		String latitude="";
		String longtitude="";
		// A stored coordinate is used only when it parses as a double. Otherwise the current
		// App.latitude or App.longitude is sent, so a record stored with "" gets the device's
		// present position.
		if(BaseUtil.isDouble(info.getLatitude())){
			latitude=info.getLatitude();
		}else{
			latitude=App.latitude+"";
		}
		if(BaseUtil.isDouble(info.getLongtitude())){
			longtitude=info.getLongtitude();
		}else{
			longtitude=App.longitude+"";
		}
		list.add(new BasicNameValuePair("latitude", latitude));
		list.add(new BasicNameValuePair("longitude", longtitude));
		list.add(new BasicNameValuePair("decant_time", info.getDecant_time()));

		list.add(new BasicNameValuePair("ssid", info.getSsid()));



		String result=HttpUtil.StartHttpRquset(API_SENDRECORD, list, 2);
		LogHelper.i("aaaaa", "sendRecord=="+result);


		if(!"Exception".equals(result) && !"Request Timeout".equals(result) &&
				!"Read Data Exception".equals(result) && result!=null){

			Gson gson=new Gson();

			try {

				DecantRecordResult mresult=gson.fromJson(result, DecantRecordResult.class);
				if(mresult!=null){
					if("200".equals(mresult.getStatus())){
						//更新本地数据库，已经上传
						DecantRecordService service=new DecantRecordService(ctx);
						// Storing the server-assigned decant_record_id is what later lets
						// updateUserRecord refer to this record by id.
						info.setIsUpdate("true");
						info.setDecant_record_id(mresult.getDecant_record_id());
						service.update(info);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}

	/**
	 * Precondition: App must hold a user with non-null data, since its id and token are read
	 * without checks. The user_id parameter is written only to the local rows.
	 */
	public static synchronized void updateUserRecord(final Context ctx, final ArrayList<DecantRecordInfo> list, final String user_id){
		LogHelper.i("aaaaa", "updateUserRecor----------------");
		ArrayList<BasicNameValuePair>  plist=new ArrayList<BasicNameValuePair>();

		UserData user=App.getInstance().getUser_2();

		plist.add(new BasicNameValuePair("userId", user.getData().getUser_id()));
		plist.add(new BasicNameValuePair("token", user.getData().getToken()));

		String id="";
		// Joins the ids with commas and trims the trailing one. For example, ids 12 and 15 give
		// "12,15," and then "12,15"; an empty list sends "".
		for(int i=0;i<list.size();i++){
			DecantRecordInfo info=list.get(i);
			id+=info.getDecant_record_id()+",";
		}
		if(id.length()>0){
			id=id.substring(0, id.length()-1);
		}

		plist.add(new BasicNameValuePair("decantRecordIds", id));

		String result=HttpUtil.StartHttpRquset(API_DECANT_HISTORY_DATA_CORRECTION, plist, 2);

		LogHelper.i("aaaaa", "updateUserRecor=="+result);

		if(!"Exception".equals(result) && !"Request Timeout".equals(result) &&
				!"Read Data Exception".equals(result) && result!=null){

			Gson gson=new Gson();

			try {

				DecantRecordResult mresult=gson.fromJson(result, DecantRecordResult.class);
				if(mresult!=null){
					if("200".equals(mresult.getStatus())){
						//更新本地数据库，已经上传
						for(int i=0;i<list.size();i++){
							DecantRecordInfo info=list.get(i);

							DecantRecordService service=new DecantRecordService(ctx);
							info.setIsUpdate("true");
							info.setUser_id(user_id);
							service.updateUserRecord(info);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}
}
