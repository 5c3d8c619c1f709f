/*
 * Empty subclass; all its behaviour comes from the library's WXCallbackActivity.
 */
package com.welnolio.player.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
