/*
 * Lets the user pick a wine category on a wheel and shows its recommended decanting time, taken
 * from DecantHandle.decantTimes at the wheel's index and formatted by WineUtils. The root view is
 * cached across onCreateView calls, while the adapter is rebuilt on each call and the change
 * listener is added only when the view is first inflated.
 */
package com.calvenex.isommelier.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseFragment;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DecantHandle;
import com.calvenex.isommelier.util.WineUtils;
import com.calvenex.isommelier.view.wheel.ArrayWheelAdapter;
import com.calvenex.isommelier.view.wheel.OnWheelNormalChangedListener;
import com.calvenex.isommelier.view.wheel.WheelViewNormal;

import java.util.ArrayList;
import java.util.List;

public class RecommendLiquor extends BaseFragment {

    private View v;
    private Dialog dialog;
    TextView tv_recommend;
    WheelViewNormal wheel;
    public String[] categorys;

    public static RecommendLiquor newInstance() {
        RecommendLiquor frag = new RecommendLiquor();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment instance and reused for every adapter built in onCreateView.
        categorys = getResources().getStringArray(R.array.wine_category_total);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Records whether this call inflated the view, since v stays non-null after the first
        // call.
        boolean newView = v == null;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_recommendation_liquor, container, false);
        }

        tv_recommend = (TextView) v.findViewById(R.id.tv_recommend);
        wheel = (WheelViewNormal) v.findViewById(R.id.wheelView1);
        // Converts 20 dp to pixels for the current screen density.
        wheel.setTextSize(BaseUtil.Dp2Px(mContext, 20.0F));

        List<String> categoryStrings = new ArrayList<String>();
        for (String s : categorys) {
            categoryStrings.add(s);
        }

        ArrayWheelAdapter<String> categoryAdapter = new ArrayWheelAdapter<String>(categoryStrings);
        wheel.setAdapter(categoryAdapter);

        // The wheel lives in the cached view, so adding the listener on every call would stack
        // duplicate listeners.
        if (newView) {
        wheel.addChangingListener(new OnWheelNormalChangedListener() {

            @Override
            public void onChanged(WheelViewNormal wheel, int oldValue,
                                  int newValue) {
                // Index 11 shows a fixed tip text instead of a duration; any other index reads
                // decantTimes at that position, so decantTimes needs an entry for each such index.
                if (wheel.getCurrentItem() == 11) {

                    tv_recommend.setText(R.string.decant_other_wine_tips);
                } else {
                    tv_recommend.setText(WineUtils.setWineDuration(
                            DecantHandle.decantTimes[wheel.getCurrentItem()], mContext));
                }
            }
        });
        }
        //推荐醒酒时间
        tv_recommend.setText(WineUtils.setWineDuration(DecantHandle.decantTimes[wheel.getCurrentItem()], mContext));
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
