/*
 * Variant About screen built entirely in onCreateView: it sets the app name and two version lines,
 * a fixed share image and up to four contact-group entries. The group entries come either from
 * ContactusGroupUtil's list or from built-in defaults. A back button forwards to the
 * AboutClickOnBack callback set by the host, and iconClickHandler counts messages and resets its
 * count three seconds after the last one.
 */
package com.quamevan.player.me;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.contactus.contactinfo;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.player.utils.AddQQGroupUtil;

public class AboutSosoFragment extends BaseFragment
{
    private View mView = null;
    private ImageView imgApp;
    /**
     * Set through setAboutClickOnBack; while it is null, tapping the back button does nothing.
     */
    private AboutClickOnBack aboutClickOnBack;
    private ImageButton imgbt_back_about;

    TextView txtGroup1;
    TextView txtGroup2;
    TextView txtGroup3;
    TextView txtGroup4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_about_soso, container, false);

        imgbt_back_about = (ImageButton) mView.findViewById(R.id.imgbt_back_about);
        if (null != imgbt_back_about)
        {
            imgbt_back_about.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != aboutClickOnBack)
                    {
                        aboutClickOnBack.doBack();
                    }
                }
            });
        }

        ((TextView) mView.findViewById(R.id.txt_name)).setText(R.string.app_name);
        TextView txtVersion = (TextView) mView.findViewById(R.id.txt_version);

        // Unlike AboutFragment, the plugin line here has no LiveUtil version appended; the
        // database version follows as a third line.
        String strVersionContent = TextUtil.getString(R.string.app_version, UtilBase.getVersionName())
                                 + "\n"
                                 + TextUtil.getString(R.string.plugin_version, PluginMidWareManager.Companion.getPluginVersionCode());

        strVersionContent += "\n" + TextUtil.getString(R.string.db_version, UpdateDBManager.getDBVersion(UtilBase.getAppContext()));

        txtVersion.setText(strVersionContent);

        imgApp = (ImageView) mView.findViewById(R.id.img_pic);

        GlideUtils.loadNotAnimate(
            getContext()
            , "https://assets.example/contact_ss/img_user_share_soso.png"
            , imgApp
            , R.mipmap.img_user_share_soso
        );

        txtGroup1 = (TextView) mView.findViewById(R.id.txt_group1);
        txtGroup2 = (TextView) mView.findViewById(R.id.txt_group2);
        txtGroup3 = (TextView) mView.findViewById(R.id.txt_group3);
        txtGroup4 = (TextView) mView.findViewById(R.id.txt_group4);

        // The one-argument parser call is followed at once by a read of ContactusGroupUtil's
        // state. If that state reports a failure or holds no list at that moment, the default
        // groups are shown instead.
        ContactusGroupUtil.initContactParser("http://assets.example/contact_ss/contact_qq_group.json");
        if (ContactusGroupUtil.isGetQQInfoFaile || ContactusGroupUtil.getQQGroupInfoList() == null)
        {
            initQQGroupDefalut();
        }
        else
        {
            // The list is fetched again on each loop test and each item access; slot indexes past
            // 3 are dropped inside initQQGroup.
            for (int i = 0; i < ContactusGroupUtil.getQQGroupInfoList().getCount(); i++)
            {
                initQQGroup(i, ContactusGroupUtil.getQQGroupInfoList().getItem(i));
            }
        }

        return mView;
    }

    public void setAboutClickOnBack(AboutClickOnBack aboutDoBack)
    {
        aboutClickOnBack = aboutDoBack;
    }

    /**
     * Same fallback as in AboutFragment. It fills only the first two slots from string resources
     * and binds each to a fixed join action.
     */
    public void initQQGroupDefalut()
    {
        txtGroup1.setVisibility(View.VISIBLE);
        txtGroup2.setVisibility(View.VISIBLE);

        String About_group3 = TextUtil.getString(R.string.about_group3);
        String About_group4 = TextUtil.getString(R.string.about_group4);

        if (Build.VERSION.SDK_INT >= 24)
        {
            txtGroup1.setText(Html.fromHtml(About_group3, Html.FROM_HTML_MODE_COMPACT));
            txtGroup2.setText(Html.fromHtml(About_group4, Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            txtGroup1.setText(Html.fromHtml(About_group3));
            txtGroup2.setText(Html.fromHtml(About_group4));
        }

        txtGroup1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddQQGroupUtil.joinQQGroup3(getContext());
            }
        });
        txtGroup2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddQQGroupUtil.joinQQGroup4(getContext());
            }
        });

    }

    /**
     * Built with only a Callback, so the handler uses the looper of the thread that constructs the
     * fragment. count lives inside the callback object and is shared by every message this handler
     * receives.
     */
    Handler iconClickHandler = new Handler(new Handler.Callback()
    {
        int count = 0;

        @Override
        public boolean handleMessage(Message msg)
        {
            // A what of 1 is the delayed reset message. Every other message counts as a click.
            if (msg.what == 1)
            {
                count = 0;
            }
            else
            {
                // 3秒没有响应，将点击次数清零
                iconClickHandler.removeMessages(1);
                iconClickHandler.sendEmptyMessageDelayed(1, 3000);

                // Hints start from the fourth counted click. For example, count 3 shows 5 - 3 = 2
                // more clicks, and count 4 shows 1 more.
                if (count > 2)
                {
                    Toast.makeText(getContext(), String.format("再点击%s次打开错误日志", "" + (5 - count)), Toast.LENGTH_SHORT).show();
                }

                count++;
            }

            return true;
        }
    });

    /**
     * Same slot mapping as AboutFragment.initQQGroup. A null entry is skipped, and an index
     * outside 0 to 3 sets no text and no listener.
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
            txtGroup1.setVisibility(View.VISIBLE);
            currentGroup = txtGroup1;
        }
        else if (index == 1)
        {
            txtGroup2.setVisibility(View.VISIBLE);
            currentGroup = txtGroup2;
        }
        else if (index == 2)
        {
            txtGroup3.setVisibility(View.VISIBLE);
            currentGroup = txtGroup3;
        }
        else if (index == 3)
        {
            txtGroup4.setVisibility(View.VISIBLE);
            currentGroup = txtGroup4;
        }

        setText(currentGroup, contactInfo.mCaption);

        // Only four group slots exist in the layout
        if (currentGroup == null)
        {
            return;
        }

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
     * Returns without effect on a null view; otherwise the caption is rendered as HTML, using the
     * flagged overload on API 24 and later.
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

    /**
     * Implemented by the host to handle the back button; its doBack is called only when a callback
     * has been set.
     */
    public interface AboutClickOnBack
    {
        void doBack();
    }

}
