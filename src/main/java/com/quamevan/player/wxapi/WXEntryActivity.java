/*
 * Activity that adds no members, taking all its behaviour from WXCallbackActivity.
 */
package com.quamevan.player.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
