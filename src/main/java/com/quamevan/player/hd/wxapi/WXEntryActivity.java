/*
 * Empty subclass of the Umeng WeChat callback activity that adds no behavior of its own.
 */
package com.quamevan.player.hd.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity
{

}
