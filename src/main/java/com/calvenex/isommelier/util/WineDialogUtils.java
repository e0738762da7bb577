/*
 * Static helpers that each build a modal Dialog in the sweet_alert_dialog style, inflate a picker
 * layout into it, and wire click handlers that dismiss the dialog and then report the choice
 * through a callback, plus one pure duration formula. Pickers report a pair of strings through
 * DataCallBack: a code, position, weight or year, then the text shown to the user; the category
 * picker reports an int position through CategoryCallBack instead. The "Other" button of each
 * grape-variety wheel closes it and opens the matching three-button grape dialog with the same
 * callback, so the caller receives exactly one report either way. Label language is chosen at call
 * time from App.Accept_Language.
 */
package com.calvenex.isommelier.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WeightVarietal;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.view.wheel.ArrayWheelAdapter;
import com.calvenex.isommelier.view.wheel.WheelViewNormal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WineDialogUtils {

    /**
     * When the category is selected.
     */
    public interface CategoryCallBack {
        /**
         * In showWineCategoryDialog, type receives the 0-based wheel position and group is always
         * null.
         */
        void callBack(int type, String group);
    }

    /**
     * Ten wine strength labels whose first and last entries are open-ended bounds;
     * showWineAlcoholDialog reports a label's position in this array, not the label itself.
     */
    final static String[] wineAlcohol_en = {
            "8°Below", "8°", "9°", "10°", "11°", "12°", "13°", "14°", "15°", "15°Above"};
    /**
     * Thirteen liquor strength labels, used whenever the type passed to showWineAlcoholDialog is
     * anything other than "1".
     */
    final static String[] wineLiquor_en = {
            "20°Below", "20°", "30°", "35°", "38°", "40°", "42°", "45°", "50°", "52°", "56°", "60°", "60°Above"};

    /**
     * Same length and order as wineAlcohol_en, so a reported position means the same strength in
     * either language.
     */
    final static String[] wineAlcohol_zh = {
            "8°以下", "8°", "9°", "10°", "11°", "12°", "13°", "14°", "15°", "15°以上"};
    /**
     * Same length and order as wineLiquor_en, keeping positions interchangeable across languages.
     */
    final static String[] wineLiquor_zh = {
            "20°以下", "20°", "30°", "35°", "38°", "40°", "42°", "45°", "50°", "52°", "56°", "60°", "60°以上"};

    /**
     * The first argument carries a code, position, weight or year depending on the dialog; the
     * second is display text and is null from showVintagesDialog.
     */
    public interface DataCallBack {
        void callBack(String index, String rul);
    }

    /**
     * Two-choice type picker: the wine view reports code "1" and the liquor view code "2", each
     * with its localized name; "1" is the value showWineAlcoholDialog tests to choose the wine
     * strength list.
     */
    public static void showWineTypeDialog(final Context context, final DataCallBack back) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_wine_type, null);
        View wine = view.findViewById(R.id.iv_type_wine);
        View liquor = view.findViewById(R.id.iv_type_liquor);
        wine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the callback executes with
                // this dialog already dismissed.
                dialog.dismiss();
                back.callBack("1", context.getString(R.string.wine));
            }
        });
        liquor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.callBack("2", context.getString(R.string.wine_liquor));
            }
        });

        // MATCH_PARENT on both axes lets the inflated layout take the full window that the dialog
        // style provides.
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Wheel picker over the wine_grapes_type string array that reports a 1-based position as its
     * code, or hands off to the fixed-code grape dialog through the other button.
     */
    public static void showWineGrapeTypeDialog(final Context context, final DataCallBack back) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.wheeel_view_single, null);

        final WheelViewNormal wheel = (WheelViewNormal) view.findViewById(R.id.wheelView1);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.wine_grapes);
        wheel.setTextSize(BaseUtil.Dp2Px(context, 20));
        String[] typesStrings = context.getResources().getStringArray(R.array.wine_grapes_type);
        List<String> types = new ArrayList<String>();
        // The resource array is copied into a List because ArrayWheelAdapter is built from a List
        // here.
        for (int i = 0; i < typesStrings.length; i++) {
            types.add(typesStrings[i]);
        }

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(types);

        wheel.setAdapter(adapter);
        Button btnOther = (Button) view.findViewById(R.id.btn_no);
        btnOther.setText(R.string.other);
        btnOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The caller then receives "11", "12" or "13" from the other dialog instead of a
                // wheel position, so codes from both paths share one callback.
                showWineGrapeOthersDialog(context, back);
            }
        });
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Adding 1 makes the code 1-based: confirming the third entry (position 2) reports
                // "3" with that entry's text.
                back.callBack(String.valueOf(wheel.getCurrentItem() + 1), wheel.getCurrentText());
            }
        });
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Data-driven variant: wheel entries come from the v2 list of the given WeightVarietal, and
     * confirming reports the chosen entry's weight rather than its position.
     */
    public static void showWineGrapeTypeDialog(final Context context, final WeightVarietal varietal,
                                               final DataCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.wheeel_view_single, null);

        final WheelViewNormal wheel = (WheelViewNormal) view.findViewById(R.id.wheelView1);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.wine_grapes);
        wheel.setTextSize(BaseUtil.Dp2Px(context, 20));
        final List<WeightVarietal.Data.Varietal.WineVarietal> varietalGroup2 = varietal.getData().getVarietal()
                .getV2();
        List<String> weight_des = new ArrayList<String>();
        List<String> weight_group = new ArrayList<String>();

        for (int i = 0; i < varietalGroup2.size(); i++) {
            // Upper-casing makes the test case-insensitive; "zh-cn" passes and gets zh_cn names,
            // while a value without "CN" gets en names even if it contains "ZH".
            if (App.Accept_Language.toUpperCase().contains("CN")) {
                weight_des.add(varietalGroup2.get(i).getZh_cn());
            } else {
                weight_des.add(varietalGroup2.get(i).getEn());
            }

            weight_group.add(varietalGroup2.get(i).getWeight());
        }

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(weight_des);

        wheel.setAdapter(adapter);
        Button btnOther = (Button) view.findViewById(R.id.btn_no);
        btnOther.setText(R.string.other);
        btnOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes the same varietal on so the follow-up dialog reports v1 weights instead
                // of fixed codes.
                showWineGrapeOthersDialog(context, varietal, callBack);
            }
        });
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Works because labels were added to the wheel in v2 order, so the wheel position
                // indexes the same element; an empty v2 list would make this lookup throw.
                String weight = varietalGroup2.get(wheel.getCurrentItem()).getWeight();
                callBack.callBack(weight, wheel.getCurrentText());
            }
        });
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Three-button grape picker driven by the v1 list of the given WeightVarietal; each button
     * reports a v1 weight and its localized name.
     */
    public static void showWineGrapeOthersDialog(final Context context, final WeightVarietal varietal,
                                                 final DataCallBack callBack) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_grape_type, null);
        final List<WeightVarietal.Data.Varietal.WineVarietal> varietalGroup1 = varietal.getData().getVarietal()
                .getV1();
        final List<String> des = new ArrayList<String>();
        final List<String> rule = new ArrayList<>();
        // des and rule are filled in parallel, so the same index yields a matching name and
        // weight.
        for (int i = 0; i < varietalGroup1.size(); i++) {
            if (App.Accept_Language.toUpperCase().contains("CN")) {
                des.add(varietalGroup1.get(i).getZh_cn());
            } else {
                des.add(varietalGroup1.get(i).getEn());
            }
            rule.add(varietalGroup1.get(i).getWeight());
        }

        // Buttons map to fixed v1 indexes: single to 1, blend to 0, unknown to 2; the meaning of
        // each button therefore depends on v1 keeping that order, and v1 needs at least three
        // entries or a tap throws IndexOutOfBoundsException.
        view.findViewById(R.id.iv_grape_single).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBack.callBack(rule.get(1), des.get(1));
            }
        });
        view.findViewById(R.id.iv_grape_blend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBack.callBack(rule.get(0), des.get(0));
            }
        });
        view.findViewById(R.id.iv_grape_unknow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBack.callBack(rule.get(2), des.get(2));
            }
        });

        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Resource-only counterpart of the grape dialog: single, blend and unknown report the fixed
     * codes "11", "12" and "13" with localized strings, needing no server data.
     */
    public static void showWineGrapeOthersDialog(final Context context, final DataCallBack back) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_grape_type, null);

        view.findViewById(R.id.iv_grape_single).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.callBack("11", context.getString(R.string.grape_single_variety));
            }
        });
        view.findViewById(R.id.iv_grape_blend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.callBack("12", context.getString(R.string.grape_blend));
            }
        });
        view.findViewById(R.id.iv_grape_unknow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.callBack("13", context.getString(R.string.grape_unknow));
            }
        });

        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Strength wheel that shows the wine list when typeOfWine is "1" and the liquor list
     * otherwise, preselects the entry equal to contentText, and reports the 0-based position with
     * its label.
     */
    public static void showWineAlcoholDialog(final Context context, final String typeOfWine, String contentText,
                                             final DataCallBack back) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.wheeel_view_single, null);

        final WheelViewNormal wheel = (WheelViewNormal) view.findViewById(R.id.wheelView1);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.recommendation_wine_alcohol_hint);
        wheel.setTextSize(BaseUtil.Dp2Px(context, 20));

        List<String> alcohol = new ArrayList<String>();

        String[] alcohol_des;
        String[] alcohol_rul;
        // Stays 0, selecting the first entry, when contentText is null or matches no label.
        int currentItem = 0;
        // This test looks for "ZH" rather than the "CN" used by the grape pickers; contentText
        // must be in the same language as the chosen labels or the preselection falls back to 0.
        if (App.Accept_Language.toUpperCase().contains("ZH")) {
            alcohol_des = wineAlcohol_zh;
            alcohol_rul = wineLiquor_zh;
        } else {
            alcohol_des = wineAlcohol_en;
            alcohol_rul = wineLiquor_en;
        }

        // Worked example: typeOfWine "1" with contentText "12°" in English gives currentItem 5,
        // since "12°" sits at index 5 of wineAlcohol_en.
        if ("1".equals(typeOfWine)) {
            for (int i = 0; i < alcohol_des.length; i++) {
                alcohol.add(alcohol_des[i]);
                if (alcohol_des[i].equals(contentText)) {
                    currentItem = i;
                }
            }
        } else {
            for (int i = 0; i < alcohol_rul.length; i++) {
                alcohol.add(alcohol_rul[i]);
                if (alcohol_rul[i].equals(contentText)) {
                    currentItem = i;
                }
            }
        }

        ArrayWheelAdapter adapter = new ArrayWheelAdapter(alcohol);

        wheel.setAdapter(adapter);
        wheel.setCurrentItem(currentItem);
        // Cancelling only closes the dialog; the callback is never invoked.
        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the grape wheel, this report is 0-based: confirming "12°" in the wine
                // list reports "5" and "12°".
                dialog.dismiss();
                if ("Wine".equals(typeOfWine)) {
                    back.callBack(String.valueOf(wheel.getCurrentItem()), wheel.getCurrentText());
                } else {
                    back.callBack(String.valueOf(wheel.getCurrentItem()), wheel.getCurrentText());
                }
            }

        });
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Single-wheel chooser over the caller's labels, reusing the two-wheel layout with the second
     * wheel and the wheelView_view element hidden; confirming reports the 0-based position and a
     * null group.
     */
    public static void showWineCategoryDialog(final Context context, String[] categorys, final CategoryCallBack back) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.wheeel_view, null);

        final WheelViewNormal wheel1 = (WheelViewNormal) view.findViewById(R.id.wheelView1);
        final WheelViewNormal wheel2 = (WheelViewNormal) view.findViewById(R.id.wheelView2);
        view.findViewById(R.id.wheelView_view).setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.recommendation_spirit);
        wheel1.setTextSize(BaseUtil.Dp2Px(context, 15));
        wheel1.setVisibility(View.VISIBLE);
        wheel2.setVisibility(View.GONE);

        List<String> list = new ArrayList<String>();
        // An empty categorys array yields an empty wheel; a null array throws here before the
        // dialog is shown.
        for (String str : categorys) {
            list.add(str);
        }

        ArrayWheelAdapter adapter1 = new ArrayWheelAdapter(list);
        wheel1.setAdapter(adapter1);

        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The group argument is always null from this dialog, so callers must rely on the
                // int position alone.
                back.callBack(wheel1.getCurrentItem(), null);
            }
        });

        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * sweety=(winelever+1)*25*sugar, sour=juice, hour=(sweety+sour)*(1.02-alcohol*0.02)
     *
     * @return the duration, or 0 if any value cannot be parsed
     */
    public static int getCalcWineDuration(String winelever, String sugar, String juice, String alcohol) {
        // Worked example: winelever "2", sugar "1.5", juice "10", alcohol "12" gives sweety
        // 3*25*1.5 = 112.5, sum 122.5, factor 1.02-0.24 = 0.78, product 95.55, so 95 is returned.
        int hour = 0;

        // Float.parseFloat throws on null as well as on malformed text; both are caught below and
        // leave hour at 0.
        try {
            float sweety = (Float.parseFloat(winelever) + 1) * 25 * Float.parseFloat(sugar);
            float sour = Float.parseFloat(juice);

            // The cast truncates toward zero; an alcohol of 51 makes the factor 0, and any larger
            // value makes the result negative.
            hour = (int) ((sweety + sour) * (1.02 - Float.parseFloat(alcohol) * 0.02));

            LogHelper.i("test", "getCalcWineDuration:" + hour);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * Two-choice organization picker: the winery view reports "1" and the company view "2", each
     * with its localized name.
     */
    public static void showGroupTypeDialog(final Context context, final DataCallBack back) {
        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_group_type, null);

        view.findViewById(R.id.iv_type_winery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.callBack("1", context.getString(R.string.winery));
            }
        });
        view.findViewById(R.id.iv_type_company).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.callBack("2", context.getString(R.string.company));
            }
        });

        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Vintage wheel listing every year from the current calendar year down to 1900, newest first;
     * confirming reports the chosen year text with null display text.
     */
    public static void showVintagesDialog(final Context context, final DataCallBack callBack) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> vintages = new ArrayList<String>();
        // The post-decrement adds the year before lowering it, so 1900 is the last entry and a
        // current year Y gives Y-1899 entries.
        while (year >= 1900) {
            vintages.add(String.valueOf(year--));
        }
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(vintages);

        final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.wheeel_view, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(context.getString(R.string.vintage));

        // The same two-wheel layout as the category dialog, trimmed to one visible wheel.
        final WheelViewNormal wheel1 = (WheelViewNormal) view.findViewById(R.id.wheelView1);
        final WheelViewNormal wheel2 = (WheelViewNormal) view.findViewById(R.id.wheelView2);
        view.findViewById(R.id.wheelView_view).setVisibility(View.GONE);
        wheel1.setTextSize(BaseUtil.Dp2Px(context, 22));
        wheel2.setVisibility(View.GONE);

        wheel1.setAdapter(adapter);

        Button btnYes = (Button) view.findViewById(R.id.btn_yes);
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        wheel1.setVisibility(View.VISIBLE);
        wheel2.setVisibility(View.GONE);

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The year text is passed as the first argument and the second is always null,
                // unlike the other pickers that pair a code with a label.
                callBack.callBack(wheel1.getCurrentText(), null);
            }
        });

        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }
}
