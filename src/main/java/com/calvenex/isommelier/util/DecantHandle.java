/*
 * Picks how long a wine should be decanted and starts decanting through a chain of dialogs. init
 * first checks the machine connection, then picks a duration from the item's type id, category id,
 * vintage or weight values, either directly or by asking the user in a vintage or category picker.
 * The chosen duration is stored on the WineInfo item, and showDecantDialog and showConfirmDialog
 * send button taps back to onClick, which relies on the shared dialog field and the isHasDuration
 * flag. startDecant copies the result into App.mWineBean, sends a decant broadcast and opens
 * MainTabActivity; when no duration is known, the user is offered a custom decant with time "0".
 */
package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.winecloud.ReCommendationActy;
import com.calvenex.isommelier.util.WineDialogUtils.CategoryCallBack;
import com.calvenex.isommelier.util.WineDialogUtils.DataCallBack;

import java.util.Calendar;

/**
 * Implements OnClickListener so both the choose-type dialog and the confirm dialog share one
 * handler that switches on the button id.
 */
public class DecantHandle implements OnClickListener{
	Context mContext;
	WineInfo item;
	/**
	 * Holds whichever of the choose-type or confirm dialog was created last; onClick and dismiss
	 * act only on this reference.
	 */
	Dialog dialog;
	/**
	 * Kept in a field so the anonymous button listener can dismiss the custom decant dialog it
	 * belongs to.
	 */
	Dialog customDialog;
	
	/**
	 * Set by showDecantDialog and read later in onClick when the recommended button is tapped.
	 */
	boolean isHasDuration;
	
	/**
	 * Set only by the vintage picker in goStepWine; startDecant prefers it over the item's own
	 * vintage.
	 */
	String mVintage = null;
	
	private static final String Wine = "1";
	private static final String Wine_Spirits = "2";
	private static final String Wine_Millet = "3";
	private static final String Wine_Import = "4";
	
	/**
	 * 各酒类的修饰时间，下标与 wine_category_total 对应
	 */
	public static String[] decantTimes = {"180","300","180","180","120","180","180","300","300","480","180","0"};
	
	/**
	 * The instance is taken at construction, and its YEAR field serves as the current year in
	 * every age check.
	 */
	Calendar cal = Calendar.getInstance();
	
	String[] categorys;

	/**
	 * Loads the category names once; onClick indexes categorys and decantTimes with the same
	 * position.
	 */
	public DecantHandle(Context mContext,WineInfo item) {
		this.mContext = mContext;
		this.item = item;
		categorys = mContext.getResources().getStringArray(R.array.wine_category_total);
	}
	
	public void init(){
		// A missing ssid, the skip flag or no connected machine each lead to the connect prompt,
		// and no duration is chosen.
		if(BaseUtil.isNull(((App)mContext.getApplicationContext()).getSsid()) || App.IS_SKIP_IN || !App.IS_CONNECTED_MACHINE) {
			//未连接设备
			DialogUtil.showConnectMachineDialog(mContext);
		}else{
			// Items not from search go through doNormalDecant; search results are routed by type
			// and category id and may ask the user.
			if(!item.isSearch()){
				doNormalDecant();
			}else{
				String type_id = item.getWine_type() != null?item.getWine_type().getType_id():null;
				String category_id = item.getWine_type_category() != null?item.getWine_type_category().getCategory_id():null;
				if("3".equals(type_id)){
					//米酒
					item.setDuration(String.valueOf(180));
					showDecantDialog(true);
					return;
				}else if("1".equals(type_id)){
					// The age check runs only when isDecantBtn is true; a gap of 11 years exceeds
					// 10 and ends in forAgeWineDecant, a gap of exactly 10 does not.
					if(item.isDecantBtn()){
						int year = cal.get(Calendar.YEAR);
						// A null or non-numeric vintage makes parseInt throw; the exception is
						// caught and the category checks below still run.
						try {
							int vintage = Integer.parseInt(item.getVintage());
							if(year - vintage > 10){
								forAgeWineDecant();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// For type "1", only category "28" opens the vintage picker; other categories
					// reach forOtherWineDecant.
					if("28".equals(category_id)){
						//红酒
						goStepWine();
						return;
					}
				}else if("4".equals(type_id)){
					//进口酒
					if("61".equals(category_id) || "62".equals(category_id)){
						goStepBrandy();
						return;
					}else if("57".equals(category_id) || "63".equals(category_id) || "64".equals(category_id)){
						goStepWhisky();
						return;
					}
				}else if("2".equals(type_id)){
					//国产酒
					if("10".equals(category_id)){
						item.setDuration("300");
					}else if ("6".equals(category_id)) {
						item.setDuration("480");
					}else if("11".equals(category_id)){
						item.setDuration("180");
					}else{
						item.setDuration("300");
					}
					showDecantDialog(true);
					return;
				}
				// Reached for type "1" outside category "28", type "4" outside the listed
				// categories, and for null or unknown type ids.
				forOtherWineDecant();
			}
		}
	}
	
	/**
	 * Unlike init, the age check here runs for every type before any category is looked at.
	 */
	private void doNormalDecant(){
		int year = cal.get(Calendar.YEAR);
		try {
			int vintage = Integer.parseInt(item.getVintage());
			if(year - vintage > 10){
				forAgeWineDecant();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String type_id = item.getWine_type() != null?item.getWine_type().getType_id():null;
		String category_id = item.getWine_type_category() != null?item.getWine_type_category().getCategory_id():null;
		// Type "4" categories not listed below fall through to the recommend check at the end.
		if("4".equals(type_id)){
			//进口酒
			if ("38".equals(category_id)) {
				item.setDuration("180");
				showDecantDialog(true);
				return;
			}else if ("62".equals(category_id)) {
				item.setDuration("120");
				showDecantDialog(true);
				return;
			}else if("61".equals(category_id)){
				item.setDuration("180");
				showDecantDialog(true);
				return;
			}else if ("63".equals(category_id)) {
				item.setDuration("300");
				showDecantDialog(true);
				return;
			}else if("64".equals(category_id)){
				item.setDuration("180");
				showDecantDialog(true);
				return;
			}else if("57".equals(category_id)){
				item.setDuration("180");
				showDecantDialog(true);
				return;
			}
		}else if("2".equals(type_id)){
			//国产酒
			if("10".equals(category_id)){
				item.setDuration("300");
			}else if ("6".equals(category_id)) {
				item.setDuration("480");
			}else if("11".equals(category_id)){
				item.setDuration("180");
			}else{
				item.setDuration("300");
			}
			showDecantDialog(true);
			return;
		}else if("3".equals(type_id)){
			//米酒
			item.setDuration("180");
			showDecantDialog(true);
			return;
		}else if("1".equals(type_id)){
			//红酒
			if("28".equals(category_id) && item.getWeight() != null){
				int duration = WineDialogUtils.getCalcWineDuration(item.getWeight().getA(), item.getWeight().getB(), item.getWeight().getC(), item.getWeight().getD());
				item.setDuration(String.valueOf(duration));
				if(duration > 0){
					showDecantDialog(true);
					return;
				}else{
					showDecantDialog(false);
					return;
				}
			}
		}
		// Reached when no fixed duration applied: recommended items still get the choose-type
		// dialog, all others get the custom decant prompt.
		if (item.isRecommend()) {
			showDecantDialog(false);
		}else{
			forOtherWineDecant();
		}
	}
	
	/**
	 * 红葡萄酒
	 */
	private void goStepWine(){
		WineDialogUtils.showVintagesDialog(mContext, new DataCallBack() {
			@Override
			public void callBack(String str1, String str2) {
				//设置年份
				mVintage = str1;
				int year = cal.get(Calendar.YEAR);
				int vintage = Integer.parseInt(str1);
				// The threshold here is 8 years, stricter than the 10 years used in init and
				// doNormalDecant.
				if(year - vintage > 8){
					customDialog = DialogUtil.showDecantCustomDialog(mContext, mContext.getString(R.string.decant_aged_wine_tips),new OnClickListener(){
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
							startDecant("CustomDecant", "0");
						}
					});
				}else if(item.getWeight() == null){
					forOtherWineDecant();
				}else{
					// The wine's age in years replaces the fourth weight value. For example, an
					// age of 5 is passed as "5".
					int duration = WineDialogUtils.getCalcWineDuration(item.getWeight().getA(), item.getWeight().getB(), item.getWeight().getC(), String.valueOf((year - vintage)));
					item.setDuration(String.valueOf(duration));
					showDecantDialog(true);
				}
			
			}
		});
	}
	
	/**
	 * 白兰地
	 */
	private void goStepBrandy(){
		String[] categoryStringArray = mContext.getResources().getStringArray(R.array.wine_category_brandy);
		// Positions match the order of wine_category_brandy; picking position 1 stores "120".
		final int[] timeNum = {180,120,180};
		WineDialogUtils.showWineCategoryDialog(mContext, categoryStringArray, new CategoryCallBack() {
			@Override
			public void callBack(int position, String value) {
				item.setDuration(String.valueOf(timeNum[position]));
				showDecantDialog(true);
			}
		});
	}
	
	/**
	 * 威士忌
	 */
	private void goStepWhisky(){
		String[] categoryStringArray = mContext.getResources().getStringArray(R.array.wine_category_whisky);
		// Positions match wine_category_whisky; picking position 1 stores "300".
		final int[] timeNum = {180,300,180};
		WineDialogUtils.showWineCategoryDialog(mContext, categoryStringArray, new CategoryCallBack() {
			@Override
			public void callBack(int position, String value) {
				item.setDuration(String.valueOf(timeNum[position]));
				showDecantDialog(true);
			}
		});
	}
	
	/**
	 * Closes only the last dialog kept in dialog; customDialog is not touched.
	 */
	public void dismiss(){
		if (dialog != null) {
			dialog.dismiss();
		} 
	}
	
	
	/**
	 * 显示修饰dialog
	 * @param isHasDuration true表示已知修饰时间，反之未知
	 */
	@SuppressLint("InflateParams")
	public void showDecantDialog(boolean isHasDuration){
		this.isHasDuration = isHasDuration;
		// Each call builds a new Dialog and replaces the reference, so a later dismiss acts on
		// this one.
		dialog = new Dialog(mContext, R.style.sweet_alert_dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_type, null);
		Button decantRec = (Button) view.findViewById(R.id.btn_decant_rec);
		Button decantCus = (Button) view.findViewById(R.id.btn_decant_custom);
		// Both buttons route to this object's onClick, which tells them apart by id.
		decantRec.setOnClickListener(this);
		decantCus.setOnClickListener(this);
		dialog.setCancelable(true);
		if (dialog != null) {
			dialog.setContentView(view);
			dialog.show();
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_cancel and btn_yes come from the confirm layout, not from the choose-type layout.
		case R.id.btn_cancel://取消
			if (dialog != null) {
				dialog.dismiss();
			} 
			break;
		case R.id.btn_decant_rec:
			if (dialog != null) {
				dialog.dismiss();
			} 
			// A known duration goes straight to confirmation; otherwise the user first picks a
			// wine type.
			if(isHasDuration){
				showConfirmDialog();
			}else{//未知修饰时间
				WineDialogUtils.showWineTypeDialog(mContext, new DataCallBack() {
					@Override
					public void callBack(String str1, String str2) {
						// Choosing "2" opens the full category list; any other choice opens
						// ReCommendationActy.
						if("2".equals(str1)){
							WineDialogUtils.showWineCategoryDialog(mContext, categorys, new CategoryCallBack() {
								@Override
								public void callBack(int index, String value) {
									// decantTimes[11] is "0", so that position leads to the custom
									// decant prompt instead of a confirmation.
									if(index == 11){
										item.setDuration(decantTimes[index]);
										item.setWine_name(categorys[index]);
										forOtherWineDecant();
									}else{
										item.setWine_name(categorys[index]);
										item.setDuration(decantTimes[index]);
										showConfirmDialog();
									}
								}
							});
						}else{
							Intent intent = new Intent();
							intent.setClass(mContext, ReCommendationActy.class);
							mContext.startActivity(intent);
						}
					}
				});
			}
			break;
		case R.id.btn_decant_custom:
			dialog.dismiss();
			startDecant("CustomDecant", "0");
			break;
			
		case R.id.btn_yes://确定修饰
			dialog.dismiss();
			// The stored duration is capped by getDuration before it is sent.
			startDecant("Decant", getDuration(item.getDuration()));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取超过24小时就显示24小时，否则显示真实修饰时间
	 */
	private String getDuration(String time){
		// Null or empty input gives "0"; "2000" becomes "1440" and "300" stays "300".
		String duration = "0";
		if(time != null && !"".equals(time)){
			int iTime = Integer.parseInt(time);
			iTime = iTime < 1440?iTime:1440;
			duration = String.valueOf(iTime);
		}
		return duration;
	}
	
	/**
	 * 运行修饰
	 */
	final void startDecant(String type,String time){
		// While App.IS_WINE_DECANT is set, only a warning is shown and nothing is written or sent.
		if(App.IS_WINE_DECANT){
			String msg = mContext.getString(R.string.Decanting);
			DialogUtil.showWarnDialog(mContext, mContext.getString(R.string.Notice), msg, mContext.getString(R.string.okay));
		}else{
			Intent intent = new Intent();
			// The decant parameters go into the shared App.mWineBean before the broadcast, because
			// the intent itself carries only the type.
			App.mWineBean.duration = time;
			App.mWineBean.wYear = mVintage != null?mVintage:item.getVintage();//年份
			// A null vintage id is stored as an empty string.
			App.mWineBean.wyearid = item.getVintage_id() == null?"":item.getVintage_id();
			
			LogHelper.i("bbbbb", "wyearid:" + App.mWineBean.wyearid);
			
			// 酒的名称，界面显示名称
			App.mWineBean.wineName = item.getWine_name();
			// 上传酒的名称
			App.mWineBean.uploadWineName = item.getWine_name();
			
			intent.setAction("com.calvenex.decant");
			intent.putExtra("DecantType", type);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			mContext.sendBroadcast(intent);
			// After broadcasting, MainTabActivity is started so the main tabs come to the front.
			mContext.startActivity(new Intent(mContext, MainTabActivity.class));
		}
	}
	
	/**
	 * 显示修饰时间dialog
	 */
	final void showConfirmDialog(){
		// Replaces the dialog reference so the btn_yes and btn_cancel cases in onClick dismiss
		// this confirm dialog.
		dialog = new Dialog(mContext, R.style.sweet_alert_dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_decant_confirm, null);
		Button yes = (Button) view.findViewById(R.id.btn_yes);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		yes.setOnClickListener(this);
		cancel.setOnClickListener(this);
		dialog.setCancelable(true);
		
		if (dialog != null) {
			dialog.setContentView(view);
			dialog.show();
		} 
	}
	
	/**
	 * 针对超过10的年份显示自定义修饰
	 */
	private void forAgeWineDecant(){
		// Aged wines skip any computed duration and go straight to a custom decant with time "0".
		customDialog = DialogUtil.showDecantCustomDialog(mContext, mContext.getString(R.string.decant_aged_wine_tips),new OnClickListener(){
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				startDecant("CustomDecant", "0");
			}
		});
	}
	
	/**
	 * 未知修饰时间显示自定义修饰
	 */
	final void forOtherWineDecant(){
		// The default tip is replaced for type "1" and type "2"; every other type keeps it.
		String tips = mContext.getString(R.string.decant_other_wine_tips);
		String type_id = item.getWine_type() != null?item.getWine_type().getType_id():null;
		if(Wine.equals(type_id)){
			//红酒
			tips = mContext.getString(R.string.decant_wine_tips);
		}else if(Wine_Spirits.equals(type_id)){
			//白酒
			tips = mContext.getString(R.string.decant_spirit_tips);
		}
		
		customDialog = DialogUtil.showDecantCustomDialog(mContext, tips,new OnClickListener(){
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				startDecant("CustomDecant", "0");
			}
		});
	}
}
