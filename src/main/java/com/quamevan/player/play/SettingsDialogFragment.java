/*
 * Shows the player's tunable options as editable rows in a dialog and stores them in the
 * "PlayerOptions" preferences store. When the view is created, addDefaultSettings fills the shared
 * settings list through addSetting. Each entry takes its stored value if one exists and its
 * default otherwise. The RecyclerView adapter renders that list, and each row's text watcher
 * writes edits back into the matching Setting in memory. Nothing is written until the save button
 * is pressed: it stores every value as a string, posts a SettingsEvent with action 0 carrying the
 * same list, and dismisses the dialog.
 */
package com.quamevan.player.play;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.widget.XItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsDialogFragment extends DialogFragment {
    private Button saveBtn;
    private RecyclerView settingList;
    /**
     * Single source of rows, shared by addSetting, the adapter, the row text watchers and the save
     * handler; a row's adapter position is its index into this list.
     */
    List<Setting> settings = new ArrayList<>();

    /**
     * One option row: the category label and its numeric code from pickOpt, the preferences key,
     * and the current value kept next to its default so edits can be compared with it.
     */
    public class Setting {
        public String optionStr;
        public int option;
        public String key;
        //0 : int, 1, String
        public int valueType;
        /**
         * Holds an Integer when valueType is 0 and a String when it is 1; saving writes its
         * toString() form, which addSetting parses back with Integer.valueOf for integer options.
         */
        public Object value;
        public Object defaultValue;
        /**
         * The adapter inflates only viewType 0, and every Setting added here keeps this value.
         */
        public int viewType = 0;
    }

    /**
     * Posted on the default EventBus when the user saves; settings is the fragment's own list, so
     * receivers get the same Setting objects the dialog edited.
     */
    public static class SettingsEvent {
        public int action; // 0 保存
        public List<Setting> settings;

        public SettingsEvent(int action, List<Setting> settings) {
            this.action = action;
            this.settings = settings;
        }
    }

    /**
     * Registers one option unless its key is already present. The stored preference is read as a
     * string with the default's toString() as fallback, so defaultValue must be non-null and the
     * fragment must be attached for getActivity(). For example, mediacodec with default 1 and
     * stored "0" gets value 0 and valueType 0.
     */
    public void addSetting(String optStr, String key, Object defaultValue) {
        // Linear scan by key; the first call for a key wins and later calls return with no change.
        for (Setting existing : settings) {
            if (existing.key.equals(key)) {
                return;
            }
        }
        Setting setting =new Setting();
        setting.defaultValue = defaultValue;
        Object value = SharedPreferencesUtil.instance("PlayerOptions").
            getData(getActivity(), key, setting.defaultValue.toString());

        // The category code comes from the label argument, not from the key.
        setting.option = pickOpt(optStr);
        setting.optionStr = optStr;
        setting.key = key;
        // The class of the default, not the stored text, decides the type: an Integer default
        // makes value Integer.valueOf(stored), and a String default keeps the text as is.
        if(setting.defaultValue instanceof Integer) {
            setting.valueType = 0;
            setting.value = Integer.valueOf(value.toString());
        } else if (setting.defaultValue instanceof String) {
            setting.valueType = 1;
            setting.value = value.toString();
        }

        settings.add(setting);
    }

    /**
     * Each call with a new key appends one row, a repeated key is skipped, and rows show in call
     * order. Derived numbers: dns_cache_timeout =
     * 60*60*1000*2 = 7,200,000; async-forwards-capacity = max-buffer-size = 8*1024*1024 =
     * 8,388,608; async-backwards-capacity = 4*1024*1024 = 4,194,304.
     */
    private void addDefaultSettings() {
        addSetting("OPT_CATEGORY_PLAYER", "mediacodec-hevc", 1);
        addSetting("OPT_CATEGORY_FORMAT", "safe", 0);
        addSetting("OPT_CATEGORY_FORMAT", "protocol_whitelist", "ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
        addSetting("OPT_CATEGORY_PLAYER", "start-on-prepared", 0);
        addSetting("OPT_CATEGORY_PLAYER", "mediacodec", 1);
        addSetting("OPT_CATEGORY_PLAYER", "opensles", 1);
        addSetting("OPT_CATEGORY_PLAYER", "soundtouch", 1);

        addSetting("OPT_CATEGORY_PLAYER", "framedrop", 1);
        addSetting("OPT_CATEGORY_CODEC", "skip_loop_filter", "48");
        addSetting("OPT_CATEGORY_CODEC", "skip_frame", "8");

        addSetting("OPT_CATEGORY_FORMAT", "user_agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36");
        addSetting("OPT_CATEGORY_FORMAT", "timeout", 20000000);
        addSetting("OPT_CATEGORY_FORMAT", "connect_timeout", 15000000);
        addSetting("OPT_CATEGORY_FORMAT", "icy", 0);
        addSetting("OPT_CATEGORY_FORMAT", "reconnect", 1);
        addSetting("OPT_CATEGORY_FORMAT", "auto_convert", 0);
        // The safe key was already added above, so this call returns without changing anything.
        addSetting("OPT_CATEGORY_FORMAT", "safe", 0);
        addSetting("OPT_CATEGORY_FORMAT", "dns_cache", 1);
        addSetting("OPT_CATEGORY_FORMAT", "dns_cache_timeout", 60 * 60 * 1000 * 2);

        addSetting("OPT_CATEGORY_PLAYER", "skip-calc-frame-rate", 0);
        addSetting("OPT_CATEGORY_FORMAT", "async-forwards-capacity", 8 * 1024 * 1024);
        addSetting("OPT_CATEGORY_FORMAT", "async-backwards-capacity", 4 * 1024 * 1024);

        addSetting("OPT_CATEGORY_PLAYER", "max-buffer-size", 8 * 1024 * 1024);
        addSetting("OPT_CATEGORY_PLAYER", "min-frames", 750);

        // protocol_whitelist is already in the list, so this repeat is skipped.
        addSetting("OPT_CATEGORY_FORMAT", "protocol_whitelist", "ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
        addSetting("OPT_CATEGORY_FORMAT", "http-tcp-hook", "ijktcphook");
        // reconnect was already added as Integer 1 above, so addSetting returns before this String
        // default is used and the row stays an integer option.
        addSetting("OPT_CATEGORY_FORMAT", "reconnect", "1");
    }

    /**
     * Maps a category label to a numeric code: FORMAT gives 1, CODEC gives 2 and PLAYER gives 4.
     * Any other label also yields 1.
     */
    private int pickOpt(String optStr) {
        switch (optStr) {
            case "OPT_CATEGORY_FORMAT":
                return 1;
            case "OPT_CATEGORY_CODEC":
                return 2;
            case "OPT_CATEGORY_PLAYER":
                return 4;
            default:
                return 1;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window background and title feature are set before any content is added, since
        // requestWindowFeature has to run before the content view exists.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs on each view creation; when the view is rebuilt, the key check in addSetting keeps
        // the list from growing.
        addDefaultSettings();
        View view = inflater.inflate(R.layout.fragment_settings_dialog, null);
        saveBtn = (Button) view.findViewById(R.id.settings_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persists every row, changed or not, as text under its key. An integer field
                // whose last edit failed to parse still saves its last valid number.
                for(Setting setting : settings) {
                    SharedPreferencesUtil.instance("PlayerOptions")
                        .saveData(getActivity(), setting.key, setting.value.toString());
                }
                EventBus.getDefault().post(new SettingsEvent(0, settings));
                SettingsDialogFragment.this.dismiss();
            }
        });

        settingList = (RecyclerView) view.findViewById(R.id.settings);
        settingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingList.addItemDecoration(new XItemDecoration(1, 0, 2, 0, Color.WHITE, ContextCompat.getColor(getActivity(), R.color.light_grey)));
        settingList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows other than viewType 0 get no holder; because every Setting uses 0, each row
                // is a SettingHolder.
                if(viewType == 0) {
                    return new SettingHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_settings, parent, false));
                } else {
                    return null;
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The position indexes settings directly, matching getItemCount returning
                // settings.size().
                Setting setting = settings.get(position);
                if(holder instanceof SettingHolder) {
                    SettingHolder settingHolder = (SettingHolder)holder;
                    // The numeric category code is shown as text and also kept as the view's tag.
                    settingHolder.optionView.setText("" + setting.option);
                    settingHolder.optionView.setTag(setting.option);
                    settingHolder.keyView.setText(setting.key);
                    // Setting this text fires the row's TextWatcher, whose equality check against
                    // value.toString() leaves the Setting unchanged when the text matches.
                    settingHolder.valueView.setText(setting.value.toString());
                    // A value that differs from its default is drawn in 0xFF00FF00 and a matching
                    // one in 0xFF000000. For example, min-frames stored as 500 against default 750
                    // gets the first color. Integer is compared with Integer and String with
                    // String, by value.
                    if(!setting.value.equals(setting.defaultValue)) {
                        settingHolder.valueView.setTextColor(0xFF00FF00);
                    } else {
                        settingHolder.valueView.setTextColor(0xFF000000);
                    }
                }
            }

            @Override
            public int getItemCount() {
                return settings.size();
            }

            @Override
            public int getItemViewType(int position) {
                return settings.get(position).viewType;
            }
        });
        settingList.getAdapter().notifyDataSetChanged();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog, so back presses and unhandled touches are dealt with here instead of by
        // the base class.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                dismiss();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Returning true without calling super consumes touch events that no view handled,
                // so the base Dialog touch handling, such as cancel on an outside touch, does not
                // run.
                return true;
            }
        };
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Row holder: the category code and key are display-only text, and the value is an EditText
     * whose watcher writes edits straight into the matching Setting.
     */
    class SettingHolder extends RecyclerView.ViewHolder {
        TextView optionView;
        TextView keyView;
        EditText valueView;
        public SettingHolder(View itemView) {
            super(itemView);
            optionView = (TextView) itemView.findViewById(R.id.setting_opt);
            keyView = (TextView) itemView.findViewById(R.id.setting_key);
            valueView = (EditText) itemView.findViewById(R.id.setting_value);
            valueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The holder's current adapter position indexes settings, so the watcher
                    // follows whichever row the reused holder shows.
                    int index = getAdapterPosition();
                    Setting setting = settings.get(index);
                    // Skips all work when the text already equals the stored value, which is the
                    // case right after onBindViewHolder sets it.
                    if(!setting.value.toString().equals(editable.toString())) {
                        // Integer rows: the text is parsed, and on success the color is set by
                        // comparing with the default.
                        if (setting.valueType == 0) {
                            try {
                                setting.value = Integer.valueOf(valueView.getText().toString());
                                if (setting.value.equals(setting.defaultValue)) {
                                    valueView.setTextColor(0xFF000000);
                                } else {
                                    valueView.setTextColor(0xFF00FF00);
                                }
                            } catch (NumberFormatException e) {
                                // Non-numeric or empty text shows a toast saying the key's value
                                // must be a number and colors the field 0xFFFF0000, while
                                // setting.value keeps its previous number. For example, typing
                                // "7a" into an unedited min-frames row leaves its value at 750.
                                ToastUtils.show(setting.key + "的值必须是数字");
                                valueView.setTextColor(0xFFFF0000);
                            }
                        } else {
                            // String rows accept any text, including an empty one, and compare it
                            // with the default to pick the color.
                            setting.value = valueView.getText().toString();
                            if (setting.value.equals(setting.defaultValue)) {
                                valueView.setTextColor(0xFF000000);
                            } else {
                                valueView.setTextColor(0xFF00FF00);
                            }
                        }
                    }
                }
            });
        }
    }
}
