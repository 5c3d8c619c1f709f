/*
 * Builds the About screen. onCreateView inflates the layout, and onViewCreated fills in the app
 * name, the version lines, a share image and up to four contact-group entries. Those entries come
 * from ContactusGroupUtil's cached list, from a server fetch through its callback, or from
 * built-in defaults. The version-check button runs AutoUpdateManager on an io thread under
 * checkLock and handles the returned code on the main thread. Repeated taps on the app name copy
 * the device token and toggle UtilBase's debug flag, which decides whether the IMEI and channel
 * lines appear the next time the view is built.
 */
package com.quamevan.player.me;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateConstant;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.contactus.contactinfo;
import com.quamevan.player.common.contactus.contactlist;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.player.utils.AddQQGroupUtil;
import com.me.jpacg.jsload.utils.LiveUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends Fragment
{
    private View mView = null;
    private ImageView imgApp;

    /**
     * Serializes the blocking version check, so two subscriptions on io threads never run
     * checkIsNewVersion at the same time.
     */
    private Lock checkLock = new ReentrantLock();
    private Button detUpBt;
    private TextView txt_group1;
    private TextView txt_group2;
    private TextView txt_group3;
    private TextView txt_group4;

    /**
     * A single instance is reused across checks: checkIsNewVersion fills it, and the new-version
     * branch hands it to AutoUpdateEvent.
     */
    private UpdateInfo oUpdateInfo = new UpdateInfo();
    /**
     * Counts taps on the app name between clipboard and debug toggles; it resets to 0 after each
     * toggle.
     */
    private int clickTimes = 0;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The root view is kept in a field because onViewCreated looks up its children through
        // mView rather than through its view parameter.
        mView = inflater.inflate(R.layout.fragment_about, container, false);
        return mView;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        txt_group1 = (TextView) mView.findViewById(R.id.txt_group1);
        txt_group2 = (TextView) mView.findViewById(R.id.txt_group2);
        txt_group3 = (TextView) mView.findViewById(R.id.txt_group3);
        txt_group4 = (TextView) mView.findViewById(R.id.txt_group4);

        // The IMEI line is shown only while the debug flag is set when the view is created;
        // toggling the flag later does not hide or show it on the current view.
        if (UtilBase.isDebug())
        {
            TextView imei = (TextView) mView.findViewById(R.id.about_imei);
            imei.setText("IMEI:" + UtilBase.getImei());
            imei.setVisibility(View.VISIBLE);
        }


        detUpBt = (Button) mView.findViewById(R.id.bt_detect_update);
        TextView txtName = (TextView) mView.findViewById(R.id.txt_name);
        TextView txtVersion = (TextView) mView.findViewById(R.id.txt_version);
        initView(mView, txtName, txtVersion, detUpBt);

        // Audit builds read the group list from a separate path on the same host.
        String contactUrl = "http://assets.example/contact_ss/contact_qq_group.json";
        if (UtilBase.isAuditVersion())
        {
            contactUrl = "https://assets.example/contact_ss/audit/contact_qq_group.json";
        }

        // The cached list is reused only if an earlier fetch did not fail and left a list.
        // Otherwise a fresh fetch runs, and its callback either fills the slots or falls back to
        // the default two groups.
        if (!ContactusGroupUtil.isGetQQInfoFaile && ContactusGroupUtil.getQQGroupInfoList() != null)
        {
            setQQList(ContactusGroupUtil.getQQGroupInfoList());
        }
        else
        {
            ContactusGroupUtil.initContactParser(contactUrl, new ContactusGroupUtil.InterfaceReqQQFromServer()
            {
                @Override public void setQQFromServer(contactlist clist)
                {
                    setQQList(clist);
                }

                @Override public void setDefaultQQ()
                {
                    initQQGroupDefalut();
                }
            });
        }

        imgApp = (ImageView) view.findViewById(R.id.img_pic);

        String strUrl = "https://assets.example/contact_ss/jj_img_user_share_mobile.png";
        Integer iLocalImgResource = R.mipmap.img_user_share_mobile;
        // The HD package is checked first, so an HD build that is also an audit version still gets
        // the HD image. The local mipmap resource is passed along with the URL, matched to the
        // same variant.
        if (UtilBase.isHDPackage())
        {
            strUrl = "https://assets.example/contact_ss/img_user_share_hd.png";
            iLocalImgResource = R.mipmap.img_user_share_hd;
        }
        else if (UtilBase.isAuditVersion())
        {
            strUrl = "https://assets.example/contact_ss/audit/img_user_share_mobile.png";
            iLocalImgResource = R.mipmap.img_user_share_mobile_audit;
        }

        // The image loads through GlideUtils' non-animated variant into img_pic.
        GlideUtils.loadNotAnimate(getContext(), strUrl, imgApp, iLocalImgResource);

        if (UtilBase.isDebug())
        {
            String strChannelName = "渠道版本:" + UtilBase.getMetaData(getContext(), "CHANNEL_NAME");
            TextView txtChannel = (TextView) mView.findViewById(R.id.tv_channel);
            txtChannel.setVisibility(View.VISIBLE);
            if (null != txtChannel)
            {
                txtChannel.setText(strChannelName);
            }
        }
    }

    private void setQQList(contactlist clist)
    {
        // Each list position becomes a slot index. Only positions 0 to 3 have a TextView, so later
        // items are ignored inside initQQGroup.
        for (int i = 0; i < clist.getCount(); i++)
        {
            initQQGroup(i, clist.getItem(i));
        }
    }

    private void initView(View viewRoot, TextView txtName, TextView txtVersion, Button detUpBt)
    {
        if (null != txtName)
        {
            txtName.setText(R.string.app_name);
            txtName.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // The lock here is the anonymous listener object, not the fragment.
                    synchronized (this)
                    {
                        // The counter only ever reaches 7 before being reset, so the action fires
                        // on the eighth tap. For example, taps 1 to 7 raise clickTimes from 0 to
                        // 7, tap 8 copies the token and toggles debug, and then eight more taps
                        // are needed to fire again.
                        if (clickTimes > 0 && clickTimes % 7 == 0)
                        {
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            if (null != clipboard)
                            {
                                // The copied text is the device token held in
                                // States.strDeviceToken.
                                ClipData clip = ClipData.newPlainText("text", States.strDeviceToken);
                                if (null != clip)
                                {
                                    clipboard.setPrimaryClip(clip);
                                    ToastUtils.show("恭喜您，TOKEN已复制到剪切板.");
                                }
                                else
                                {
                                    ToastUtils.show("非常抱歉，TOKEN复制到剪切板失败.");
                                }
                            }

                            // The reset and the debug toggle happen even when the clipboard
                            // service is missing and nothing was copied.
                            clickTimes = 0;
                            UtilBase.setIsDebug(!UtilBase.isDebug());
                        }
                        else
                        {
                            clickTimes++;
                        }
                    }
                }
            });
        }

        if (null != txtVersion)
        {
            // The version text is built as three lines: app version, then "plugin version/LiveUtil
            // version", then the database version read from UpdateDBManager.
            String strVersionContent = TextUtil.getString(R.string.app_version, UtilBase.getVersionName())
                                     + "\n"
                                     + TextUtil.getString(R.string.plugin_version, PluginMidWareManager.Companion.getPluginVersionCode())
                                     + "/" + LiveUtil.Companion.version()
                                     ;

            {
                strVersionContent += "\n" + TextUtil.getString(R.string.db_version, UpdateDBManager.getDBVersion(UtilBase.getAppContext()));
            }

            txtVersion.setText(strVersionContent);
        }

        if (null != detUpBt)
        {
            detUpBt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The button stays disabled while a check runs so that further taps cannot
                    // queue more checks. Both the result consumer and the error consumer enable it
                    // again.
                    detUpBt.setEnabled(false);
                    detUpBt.setText(TextUtil.getString(R.string.checking_version));
                    checkVersion();
                }
            });
        }
    }

    private void checkVersion()
    {
        // The check's one result is delivered to the main thread. Blocking work runs on
        // Schedulers.io(), and the UI updates happen in the consumers after observeOn(mainThread).
        Observable.create(new ObservableOnSubscribe<Integer>()
        {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception
            {

                checkLock.lock();
                try
                {
                    // checkIsNewVersion returns one of the UpdateConstant codes and, as a side
                    // effect, fills oUpdateInfo.
                    e.onNext(AutoUpdateManager.checkIsNewVersion(getContext(), oUpdateInfo));
                }
                catch (Exception oEx)
                {
                    // Exceptions from the check are logged here and passed to the error consumer
                    // below.
                    LogUtil.e(oEx);
                    e.onError(oEx);
                }
                finally
                {
                    // Unlocking in finally releases checkLock even when the check throws, so later
                    // checks are not blocked.
                    checkLock.unlock();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>()
                {
                    @Override
                    public void accept(Integer iRet) throws Exception
                    {
                        detUpBt.setEnabled(true);
                        detUpBt.setText(TextUtil.getString(R.string.detect_update));

                        switch (iRet)
                        {
                            // When a newer version exists, an AutoUpdateEvent carrying the filled
                            // oUpdateInfo is posted on the default EventBus, and the hosting
                            // activity is then finished if the fragment is still attached.
                            case UpdateConstant.CHECK_UPDATE_NEWVERSION:
                                AutoUpdateEvent oEvent = new AutoUpdateEvent(1807, oUpdateInfo);
                                EventBus.getDefault().post(oEvent);
                                Activity oActivity = getActivity();
                                if (null != oActivity)
                                {
                                    oActivity.finish();
                                }
                                break;
                            case UpdateConstant.CHECK_UPDATE_ALREADYNEWVERSION:
                                ToastUtils.show(TextUtil.getString(R.string.already_new_version));
                                break;
                            case UpdateConstant.CHECK_UPDATE_NETWORKERROR:
                                ToastUtils.show(TextUtil.getString(R.string.net_err));
                                break;
                            case UpdateConstant.CHECK_UPDATE_PARSEJSONERROR:
                                ToastUtils.show(TextUtil.getString(R.string.analysis_err));
                                break;
                            case UpdateConstant.CHECK_UPDATE_UNKNOWERROR:
                                ToastUtils.show(TextUtil.getString(R.string.check_version_err));
                                break;
                            // Codes other than the five listed leave the button restored and show
                            // no message.
                            default:
                                break;

                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable e) throws Exception
                    {
                        // The error path restores the button the same way the success path does,
                        // then logs the throwable and reports it through Umeng analytics.
                        detUpBt.setEnabled(true);
                        detUpBt.setText(TextUtil.getString(R.string.detect_update));
                        LogUtil.e(e);
                        MobclickAgent.reportError(UtilBase.getAppContext(), e);
                    }
                });
    }


    /**
     * Fallback used when no group list is available. It shows only the first two slots with
     * built-in string resources and binds each slot to a fixed join action; slots 3 and 4 keep
     * whatever visibility the layout gives them.
     */
    public void initQQGroupDefalut()
    {
        txt_group1.setVisibility(View.VISIBLE);
        txt_group2.setVisibility(View.VISIBLE);

        String About_group3 = TextUtil.getString(R.string.about_group3);
        String About_group4 = TextUtil.getString(R.string.about_group4);

        // On API 24 and later the flagged Html.fromHtml overload is used; older versions fall back
        // to the one-argument form.
        if (Build.VERSION.SDK_INT >= 24)
        {
            txt_group1.setText(Html.fromHtml(About_group3, Html.FROM_HTML_MODE_COMPACT));
            txt_group2.setText(Html.fromHtml(About_group4, Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            txt_group1.setText(Html.fromHtml(About_group3));
            txt_group2.setText(Html.fromHtml(About_group4));
        }

        txt_group1.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                AddQQGroupUtil.joinQQGroup3(getContext());

            }
        });
        txt_group2.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                AddQQGroupUtil.joinQQGroup4(getContext());
            }
        });

    }

    /**
     * Maps index 0 to 3 onto the four group TextViews, shows that slot and binds a click that
     * joins with the entry's startup code. A null entry is ignored. An index outside 0 to 3, such
     * as 5, leaves currentGroup null: setText then returns early and no listener is set.
     */
    public void initQQGroup(int index, final contactinfo contactInfo)
    {
        if (contactInfo == null)
        {
            return;
        }

        TextView currentGroup = null;

        if (index == 0)
        {
            txt_group1.setVisibility(View.VISIBLE);
            currentGroup = txt_group1;
        }
        else if (index == 1)
        {
            txt_group2.setVisibility(View.VISIBLE);
            currentGroup = txt_group2;
        }
        else if (index == 2)
        {
            txt_group3.setVisibility(View.VISIBLE);
            currentGroup = txt_group3;
        }
        else if (index == 3)
        {
            txt_group4.setVisibility(View.VISIBLE);
            currentGroup = txt_group4;
        }

        setText(currentGroup, contactInfo.mCaption);

        // Only four group slots exist in the layout
        if (currentGroup == null)
        {
            return;
        }

        // The listener captures the final contactInfo, so each slot keeps the startup code of the
        // entry that filled it.
        currentGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddQQGroupUtil.jionQQGroupByServer(getContext(), contactInfo.mStartup_code);
            }
        });
    }

    /**
     * Renders the caption as HTML and returns without effect on a null view, using the same API 24
     * split as initQQGroupDefalut.
     */
    private void setText(TextView currentGroup, String text)
    {
        if (currentGroup == null)
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= 24)
        {
            currentGroup.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            currentGroup.setText(Html.fromHtml(text));
        }
    }
}
