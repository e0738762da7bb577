/*
 * Lets the user pick the app language from a list and applies it on save. init reads the saved
 * choice from SharedPreferences under "Language", defaulting to "Auto". It then builds one map per
 * entry of R.array.setting_app_languages, holding a language code, a display name and a "check"
 * flag, and marks the row whose code matches. Tapping a row moves the check and updates
 * SET_LANGUEGE. Tapping save stores that value and applies the matching Language constant through
 * BaseUtil and App.Accept_Language. It then closes every activity through AppManager and restarts
 * MainTabActivity with the extra "SET_LANGUEGE" set to true. The list data is shared by the
 * activity and its adapter.
 */
package com.calvenex.isommelier.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.common.Language;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.util.AppManager;
import com.calvenex.isommelier.util.BaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多语言设置页面
 */
public class SettingLanguageActy extends BaseNormalActivity {

    private TextView tv_save;
    private ListView listView;

    // 存储设置后的语言
    private SharedPreferences pfs;

    private LanguageAdapter adapter;

    List<HashMap<String, String>> data;
    /**
     * This starting value is replaced in init by the stored choice, and later by row taps.
     */
    String SET_LANGUEGE = Language.Auto.value();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);
        initBanner(this, getString(R.string.setting_language));
        bindViews();
        bindListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // init normally sets pfs already; this only covers a save tap that comes before
                // it.
                if (pfs == null) {
                    pfs = getSharedPreferences(Constant.ISOMMELIER, Context.MODE_PRIVATE);
                }
                // commit writes synchronously, so the value is on disk before the activities are
                // closed and the main screen restarts.
                pfs.edit().putString("Language", SET_LANGUEGE).commit();
                // The first constant whose value() equals the chosen code is applied. If none
                // matches, the string is still saved but no locale or Accept_Language change is
                // made.
                for (Language language : Language.values()) {
                    if (language.value().equals(SET_LANGUEGE)) {
                        BaseUtil.settingAppLanguage(language.getLanguage(), getApplicationContext());
                        App.Accept_Language = language.getLanguageCode();
                        break;
                    }
                }
                /** 关闭所有Activity **/
                AppManager.finishProgram();
                /** 启动主程序 **/
                Intent intent = new Intent();
                intent.setClass(this, MainTabActivity.class);
                // NEW_TASK with CLEAR_TASK makes MainTabActivity the root of a fresh task, so no
                // screen built with the old language stays underneath.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("SET_LANGUEGE", true);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindViews() {
        tv_save = (TextView) findViewById(R.id.tv_save);
        listView = (ListView) findViewById(R.id.mListView);
    }

    @Override
    protected void bindListener() {
        tv_save.setOnClickListener(this);
    }

    @Override
    protected void init() {
        pfs = getSharedPreferences(Constant.ISOMMELIER, Context.MODE_PRIVATE);
        // When nothing has been saved yet, "Auto" is compared against the codes in the array
        // below.
        SET_LANGUEGE = pfs.getString("Language", "Auto");
        data = new ArrayList<HashMap<String, String>>();
        for (String s : getResources().getStringArray(R.array.setting_app_languages)) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Each entry must contain a dash; for example "en-English" gives language "en" and
            // display "English". An entry without one makes ss[1] throw.
            String[] ss = s.split("-");
            map.put("language", ss[0]);
            map.put("display", ss[1]);
            // If the saved code matches no entry, every row stays unchecked until the user taps
            // one.
            if (SET_LANGUEGE.equals(ss[0])) {
                map.put("check", "true");
            } else {
                map.put("check", "false");
            }
            data.add(map);
        }
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);
    }

    class LanguageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LanguageAdapter() {
            inflater = LayoutInflater.from(mContext);
        }

        int currentPosition = -1;

        @Override
        public int getCount() {
            // A null list shows as an empty list instead of throwing.
            return data == null ? 0 : data.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Recycled rows keep their views in a Holder tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_setting_language_item, null);
                holder = new Holder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_name_english = (TextView) convertView.findViewById(R.id.tv_name_english);
                holder.iv_check = (ImageView) convertView.findViewById(R.id.setting_check_image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // "check" is always "true" or "false" here, because init and the click handler both
            // write only those strings.
            String checkStr = getItem(position).get("check");
            if (checkStr.equals("true")) {
                holder.iv_check.setVisibility(View.VISIBLE);
                currentPosition = position;
            } else {
                holder.iv_check.setVisibility(View.GONE);
            }
            holder.tv_name_english.setText(getItem(position).get("language"));
            holder.tv_name.setText(getItem(position).get("display"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every row first, so exactly one row stays marked.
                    for (HashMap<String, String> map : data) {
                        map.put("check", "false");
                    }
                    data.get(position).put("check", "true");
                    // The choice is only held in memory; it is stored when save is tapped and lost
                    // if the user leaves without saving.
                    SET_LANGUEGE = data.get(position).get("language");
                    currentPosition = position;
                    // Redrawing the list makes getView hide the old check image and show the new
                    // one.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class Holder {
            public TextView tv_name;
            public TextView tv_name_english;
            public ImageView iv_check;
        }
    }
}
