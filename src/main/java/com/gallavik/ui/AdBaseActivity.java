package com.gallavik.ui;

import android.app.Activity;

/**
 * 透明页面（主题见清单）：弹窗类广告把广告视图加到这里，关闭广告时结束它
 */
public class AdBaseActivity extends Activity {
}
