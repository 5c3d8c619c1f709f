/*
 * Builds a shorter settings screen with four download and image switches, up to four storage radio
 * choices and a back button. onCreateView inflates the layout, fills the view fields through
 * ViewUtils.bindViews and then calls initView. initView restores saved values into fields and
 * switches before attaching listeners, so restoring writes nothing back. Storage slots keep their
 * disk path in the view tag, and the group listener converts it to a full path when saving. The
 * back button forwards to a SettingClickOnBack set by the host, which must be set before the
 * button is tapped.
 */
package com.quamevan.player.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.SwitchButton;

import java.util.List;

public class SettingsSoSoFragment extends BaseFragment {

    private static final String TAG = "SettingsFragment";
    public RadioButton radiobt_mobile;
    public RadioButton radiobt_sd;
    public RadioButton radiobt_3;
    public RadioButton radiobt_4;
    public RadioGroup radio_group;

    /**
     * Filled by ViewUtils.bindViews rather than findViewById, so these must be bound before
     * initView runs.
     */
    public SwitchButton sb_custom_allow_download_nowifi;
    public SwitchButton sb_custom_automatic_download;
    public SwitchButton sb_custom_not_prompt_anymore;
    public SwitchButton sb_custom_not_getpic_not_inwifi;
    private View mView = null;
    private ImageButton imgbt_back_setting;
    /**
     * Each initView replaces this field with a new object bound to the current activity.
     */
    private CacheSettingUtil mCacheSettingUtil;

    private String cachePath = null;
    /**
     * These defaults are overwritten from storage at the start of initView, before any switch
     * shows them.
     */
    private boolean isAllowNonWifiDown = false;
    private boolean isAutomaticDown = true;
    private boolean isNotPromptAnymore = false;
    private boolean isNotGetPicNotInWiFi = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings_soso, container, false);
        // Must come before initView, which uses the view fields directly.
        ViewUtils.bindViews(mView, this);
        initView();
        return mView;
    }

    public void initView() {
        // Each stored value goes into both a field and its switch; no listener is attached yet, so
        // the switch does not write back.
        isAllowNonWifiDown = CacheSettingUtil.getAllowNonWifiInSP(getActivity());
        sb_custom_allow_download_nowifi.setCheckedForFirst(isAllowNonWifiDown);
        isAutomaticDown = CacheSettingUtil.getIsAutomaticDown(getActivity());
        sb_custom_automatic_download.setCheckedForFirst(isAutomaticDown);
        isNotPromptAnymore = CacheSettingUtil.getIsNotPromptAnymore(getActivity());
        sb_custom_not_prompt_anymore.setCheckedForFirst(isNotPromptAnymore);
        isNotGetPicNotInWiFi = CacheSettingUtil.getIsNotGetPicNotInWiFi(getContext());
        sb_custom_not_getpic_not_inwifi.setCheckedForFirst(isNotGetPicNotInWiFi);

        mCacheSettingUtil = new CacheSettingUtil(getActivity());
        String path = CacheSettingUtil.getStoragePathInSP2(getContext()).mFullPath;
        List<String> list_sd_path = mCacheSettingUtil.list_sd_path;
        RadioButton view_array[] = new RadioButton[]{radiobt_mobile, radiobt_sd, radiobt_3, radiobt_4};
        // Hiding all four first means a storage list of length n leaves slots n+1 to 4 hidden, and
        // the check below ignores entries beyond four.
        for (int i = 0; i < view_array.length; i++) {
            view_array[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < list_sd_path.size(); i++) {
            if (i < view_array.length) {
                String tag = list_sd_path.get(i);
                tag = CacheSettingUtil.convertFull2DiskPath(tag);
                long availablePrivateMemoryInfo = CacheSettingUtil.getAvailableMemoryInfo2(getContext(),tag);
                long totalPrivateMemoryInfo = CacheSettingUtil.getTotalMemoryInfo2(getContext(),tag);
                // The label gets the 1-based slot number and the formatted free and total sizes,
                // so the first entry reads as slot 1.
                String storageInfo = String.format(getContext().getResources().getString(R.string.storage_info), (i + 1),
                        CacheSettingUtil.getFormatSize(availablePrivateMemoryInfo),
                        CacheSettingUtil.getFormatSize(totalPrivateMemoryInfo));
                view_array[i].setText(storageInfo);
                view_array[i].setVisibility(View.VISIBLE);
                view_array[i].setTag(tag);
                // The slot is checked when the stored full path begins with its disk path.
                if (path.indexOf(tag) == 0) {
                    view_array[i].setChecked(true);
                } else {
                    view_array[i].setChecked(false);
                }
            }
        }
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group reports -1, which matches no slot and saves nothing.
                if (checkedId == radiobt_mobile.getId()) {
                    String name = (String) radiobt_mobile.getTag();
                    String path = CacheSettingUtil.convertDisk2FullPath(name);
                    mCacheSettingUtil.setPathForCache(getContext(), path, name);
                } else if (checkedId == radiobt_sd.getId()) {
                    String name = (String) radiobt_sd.getTag();
                    String path = CacheSettingUtil.convertDisk2FullPath(name);
                    mCacheSettingUtil.setPathForCache(getContext(), path, name);
                } else if (checkedId == radiobt_3.getId()) {
                    String name = (String) radiobt_3.getTag();
                    String path = CacheSettingUtil.convertDisk2FullPath(name);
                    mCacheSettingUtil.setPathForCache(getContext(), path, name);
                } else if (checkedId == radiobt_4.getId()) {
                    String name = (String) radiobt_4.getTag();
                    String path = CacheSettingUtil.convertDisk2FullPath(name);
                    mCacheSettingUtil.setPathForCache(getContext(), path, name);
                }
            }
        });

        sb_custom_allow_download_nowifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setAllowNonWifiInSP(getContext(), isChecked);
            }
        });
        sb_custom_automatic_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setIsAutomaticDown(getActivity(), isChecked);
            }
        });
        sb_custom_not_prompt_anymore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setIsNotPromptAnymore(getActivity(), isChecked);
            }
        });
        sb_custom_not_getpic_not_inwifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setIsNotGetPicNotInWiFi(getContext(), isChecked);
                // Also updates the static GlideUtils flag so the in-memory value follows the
                // stored one.
                GlideUtils.ifOnlyLoadInWiFi = isChecked;
            }

        });

        imgbt_back_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the callback directly, so setSettingClickOnBack must have been called
                // before this button is tapped.
                mSettingClickOnBack.doBack();
            }
        });
    }

    /**
     * Set by the host through setSettingClickOnBack and read only when the back button is clicked.
     */
    private SettingClickOnBack mSettingClickOnBack;
    public void setSettingClickOnBack(SettingClickOnBack mSettingClickOnBack){
        this.mSettingClickOnBack = mSettingClickOnBack;
    }
    /**
     * Lets the host decide what going back from this screen means; the fragment does nothing else
     * on back.
     */
    public interface SettingClickOnBack{
        void doBack();
    }
}
