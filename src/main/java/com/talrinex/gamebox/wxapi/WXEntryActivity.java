package com.talrinex.gamebox.wxapi;

import com.share.core.third.GxShareActivity;

/**
 * The share screen under the name the share dialog and WeChat start: <package>.wxapi.WXEntryActivity.
 */
public class WXEntryActivity extends GxShareActivity {
}
