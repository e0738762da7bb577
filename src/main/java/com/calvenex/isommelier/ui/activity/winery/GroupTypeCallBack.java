/*
 * Routes the add-type dialog's choice: type "1" opens the winery form, and any other type opens
 * the company form.
 */
package com.calvenex.isommelier.ui.activity.winery;

import com.calvenex.isommelier.util.WineDialogUtils;

 final class GroupTypeCallBack implements WineDialogUtils.DataCallBack{
	final WineryList activity;
	GroupTypeCallBack (WineryList a){
	activity=a;
	}
	@Override
	public void callBack(String type, String typeName) {
		if (type.equals("1"))// winery
			activity.openAddWinery();
		else
			activity.openAddCompany();
	}
}
