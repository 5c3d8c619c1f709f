/*
 * Builds a settings screen that loads each stored download, image and playback preference into a
 * switch and lists up to four storage locations as radio choices. Each change is written straight
 * back to storage by a listener. onCreateView inflates the layout and hands it to initView, which
 * sets the saved states first and only then attaches listeners, so loading writes nothing back.
 * Storage choices carry their disk path in the view tag, which the group listener turns back into
 * a full path when saving. Two title rows open playback dialogs, and in audit state most rows of
 * the settings container are hidden.
 */
package com.quamevan.player.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.PlayAspectPortionDialogFragment;
import com.quamevan.player.common.widget.PlayCodingDialogFragment;
import com.quamevan.player.common.widget.SwitchButton;

import java.util.List;

/**
 * Keeps its views in fields so the listeners created in initView can read the radio buttons' ids
 * and tags later.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * The four storage slots, filled in order from the first four entries of the storage list;
     * slots beyond the list's size stay hidden.
     */
    public RadioButton radiobt_mobile;
    public RadioButton radiobt_sd;
    public RadioButton radiobt_3;
    public RadioButton radiobt_4;
    public RadioGroup radio_group;

    public SwitchButton sb_custom_allow_download_nowifi;
    public SwitchButton sb_custom_automate_download;
    public SwitchButton sb_custom_not_prompt_anymore;
    public SwitchButton sb_custom_not_getpic_not_inwifi;
    public SwitchButton sb_custom_automate_switching_source;
    public SwitchButton sb_custom_skip_over_head_tail;
    public SwitchButton sb_custom_automate_play_next_episode;
    private View mView = null;

    /**
     * Created in initView and used for its storage path list and for setPathForCache; the other
     * calls on its class are static.
     */
    private CacheSettingUtil mCacheSettingUtil;

    private TextView tv_choose_play_setting_coding_title;
    private TextView tv_choose_choose_play_frame_title;
    /**
     * Parent whose direct children hiddenSettings hides in audit state.
     */
    public ViewGroup settings_container;

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself, and runs initView before returning so every listener is in place once the view
     * shows.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(mView);
        return mView;
    }

    /**
     * Order matters here: switch states and radio checks are set before any listener is attached,
     * so restoring saved values never writes them back, and the audit hiding runs last, after
     * everything is wired.
     */
    public void initView(View view) {
        sb_custom_allow_download_nowifi = (SwitchButton) view.findViewById(R.id.sb_custom_allow_download_nowifi);
        boolean isAllowNonWifiDown = CacheSettingUtil.getAllowNonWifiInSP(getActivity());
        sb_custom_allow_download_nowifi.setCheckedForFirst(isAllowNonWifiDown);
        sb_custom_automate_download = (SwitchButton) view.findViewById(R.id.sb_custom_automate_download);
        boolean isAutomaticDown = CacheSettingUtil.getIsAutomaticDown(getActivity());
        sb_custom_automate_download.setCheckedForFirst(isAutomaticDown);
        sb_custom_not_prompt_anymore = (SwitchButton) view.findViewById(R.id.sb_custom_not_prompt_anymore);
        boolean isNotPromptAnymore = CacheSettingUtil.getIsNotPromptAnymore(getActivity());
        sb_custom_not_prompt_anymore.setCheckedForFirst(isNotPromptAnymore);
        sb_custom_not_getpic_not_inwifi = (SwitchButton) view.findViewById(R.id.sb_custom_not_getpic_not_inwifi);
        boolean isNotGetPicNotInWiFi = CacheSettingUtil.getIsNotGetPicNotInWiFi(getContext());
        sb_custom_not_getpic_not_inwifi.setCheckedForFirst(isNotGetPicNotInWiFi);
        sb_custom_automate_switching_source = (SwitchButton) view.findViewById(R.id.sb_custom_automate_switching_source);
        // The three playback switches read from SettingAttributeUtil, which takes no context,
        // unlike the CacheSettingUtil calls above.
        sb_custom_automate_switching_source.setCheckedForFirst(SettingAttributeUtil.getIsSwitchSourcePlayFailAuto());
        sb_custom_skip_over_head_tail = (SwitchButton) view.findViewById(R.id.sb_custom_skip_over_head_tail);
        sb_custom_skip_over_head_tail.setCheckedForFirst(SettingAttributeUtil.getIsSkipOverHeadAndTailAuto());
        sb_custom_automate_play_next_episode = (SwitchButton) view.findViewById(R.id.sb_custom_automate_play_next_episode);
        sb_custom_automate_play_next_episode.setCheckedForFirst(SettingAttributeUtil.getIsPlayNextAuto());

        radiobt_mobile = (RadioButton) view.findViewById(R.id.radiobt_mobile);
        radiobt_sd = (RadioButton) view.findViewById(R.id.radiobt_sd);
        radiobt_3 = (RadioButton) view.findViewById(R.id.radiobt_3);
        radiobt_4 = (RadioButton) view.findViewById(R.id.radiobt_4);
        radio_group = (RadioGroup) view.findViewById(R.id.radio_group);
        settings_container = (ViewGroup) view.findViewById(R.id.settings_container);
        tv_choose_play_setting_coding_title = (TextView) view.findViewById(R.id.tv_choose_play_setting_coding_title);
        tv_choose_choose_play_frame_title = (TextView) view.findViewById(R.id.tv_choose_choose_play_frame_title);

        // An instance is needed for list_sd_path and for setPathForCache in the group listener,
        // and it is assigned before that listener exists.
        mCacheSettingUtil = new CacheSettingUtil(getActivity());
        // The stored full cache path, used below to decide which slot starts checked.
        String path = CacheSettingUtil.getStoragePathInSP2(getContext()).mFullPath;
        List<String> list_sd_path = mCacheSettingUtil.list_sd_path;
        RadioButton view_array[] = new RadioButton[]{radiobt_mobile, radiobt_sd, radiobt_3, radiobt_4};
        // Every slot is hidden first, so a list of two paths leaves slots three and four hidden
        // and an empty list leaves all four hidden.
        for (int i = 0; i < view_array.length; i++) {
            view_array[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < list_sd_path.size(); i++) {
            // Entries past the fourth have no slot and are skipped.
            if (i < view_array.length) {
                String tag = list_sd_path.get(i);
                // The sizes, the label and the tag all use the disk form of the path, not the full
                // path from the list.
                tag = CacheSettingUtil.convertFull2DiskPath(tag);
                long availablePrivateMemoryInfo = CacheSettingUtil.getAvailableMemoryInfo2(getContext(),tag);
                long totalPrivateMemoryInfo = CacheSettingUtil.getTotalMemoryInfo2(getContext(),tag);
                // The label gets a 1-based slot number plus the formatted free and total sizes, so
                // the entry at i = 2 is shown as slot 3.
                String storageInfo = String.format(getContext().getResources().getString(R.string.storage_info), (i + 1),
                        CacheSettingUtil.getFormatSize(availablePrivateMemoryInfo),
                        CacheSettingUtil.getFormatSize(totalPrivateMemoryInfo));
                view_array[i].setText(storageInfo);
                view_array[i].setVisibility(View.VISIBLE);
                // The tag is the only link between a slot and its storage, and the group listener
                // reads it back when the user picks this slot.
                view_array[i].setTag(tag);
                // This is a prefix test: the slot is checked when the stored full path begins with
                // its disk path, so a stored path made of the tag followed by more folders still
                // selects it.
                if (path.indexOf(tag) == 0) {
                    view_array[i].setChecked(true);
                } else {
                    view_array[i].setChecked(false);
                }
            }
        }
        // All four storage slots are handled here. Each one saves the full path
        // together with the disk path kept in its tag.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id of the newly checked button; when the group is cleared it is
                // -1, matches no slot, and nothing is saved.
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

        // Each switch saves its new value the moment it is toggled, with no separate save step.
        sb_custom_allow_download_nowifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setAllowNonWifiInSP(getContext(), isChecked);
            }
        });
        sb_custom_automate_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
                // Besides the stored preference, the value is copied into a static field on
                // GlideUtils so the in-memory flag follows the switch during this process.
                GlideUtils.ifOnlyLoadInWiFi = isChecked;
            }

        });
        sb_custom_automate_switching_source.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(isChecked);
            }

        });

        sb_custom_skip_over_head_tail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingAttributeUtil.setIsSkipOverHeadAndTailAuto(isChecked);
            }

        });

        sb_custom_automate_play_next_episode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                SettingAttributeUtil.setIsPlayNextAuto(isChecked);
            }

        });

        tv_choose_play_setting_coding_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on each tap and shown through the child fragment
                // manager, so it belongs to this fragment; the string is its fragment tag.
                PlayCodingDialogFragment mPlayCodingDialogFragment = new PlayCodingDialogFragment();
                mPlayCodingDialogFragment.setNotifyUiAfterChangeLinstener(new PlayCodingDialogFragment.NotifyPlayCodingAfterChangeLinstener() {
                    @Override
                    public void notifyPlayCodingType(int code) {
                    }
                });
                mPlayCodingDialogFragment.show(getChildFragmentManager(), "SettingFragment_PlayCoding_Dialogfragment");
            }
        });

        tv_choose_choose_play_frame_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the coding dialog: a fresh instance on each tap, shown under its
                // own tag through the child fragment manager.
                PlayAspectPortionDialogFragment mPlayAspectPortionDialogFragment = new PlayAspectPortionDialogFragment();
                mPlayAspectPortionDialogFragment.setNotifyAspectPointAfterChangeLinstener(new PlayAspectPortionDialogFragment.NotifyAspectPointAfterChangeLinstener() {
                    @Override
                    public void notifyAspectPoint(int point) {
                    }
                });
                mPlayAspectPortionDialogFragment.show(getChildFragmentManager(), "SettingFragment_PlayAspectPoint_Dialogfragment");
            }
        });

        // This runs after all listeners are set, so hidden rows keep their listeners and only
        // their visibility changes.
        if(UtilBase.isAuditState()) {
            hiddenSettings(settings_container);
        }
    }

    /**
     * Walks only the direct children of parent. Every child except the settings bar and the two
     * dialog-opening titles is set to GONE, and nested views are not visited separately.
     */
    private void hiddenSettings(ViewGroup parent) {
        View v;
        for(int i = 0; i < parent.getChildCount(); i++ ) {
            v = parent.getChildAt(i);
            if(v.getId() == R.id.tv_play_setting_bar || v.getId() == R.id.tv_choose_play_setting_coding_title ||
                    v.getId() == R.id.tv_choose_choose_play_frame_title) {
                continue;
            } else {
                v.setVisibility(View.GONE);
            }

        }
    }

    // 2 = wrap, 3 = match, 0 = best fit
    private String getAspectText(int point) {
        // Any point other than 0, 2 or 3 matches no branch and yields the empty string.
        String text = "";
        if (point == 2) {
            text = TextUtil.getString(R.string.choose_play_aspect_point_wrap);
        } else if (point == 3) {
            text = TextUtil.getString(R.string.choose_play_aspect_point_match);
        } else if (point == 0) {
            text = TextUtil.getString(R.string.choose_play_aspect_point_fit);
        }
        return text;
    }

}
