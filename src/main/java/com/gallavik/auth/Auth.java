/*
 * Shows the real-name and health-advice dialogs. showAuthenticationDialog returns early if a
 * previous submit stored the done flag. It also returns early when a city list is given and the
 * current city from SPUtils key AS_CITY is not in it. Otherwise it shows a dialog that cannot be
 * cancelled, with name and ID fields. Its submit button closes it only once both fields are
 * non-blank, then stores the flag so the dialog is not shown again. init only logs the city.
 */
package com.gallavik.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

/**
 * 实名认证与防沉迷提示
 */
public class Auth {
    private static final String TAG = "Auth.";
    private static final String KEY_AUTH_DONE = "auth_done";

    public static void init(Context context) {
        LogUtils.d(TAG + "init,city=" + getCurCity());
    }

    /**
     * 当前城市（在线参数 AS_CITY）
     */
    public static String getCurCity() {
        return SPUtils.getString("AS_CITY");
    }

    public static void showAntiAddictionTips(Activity activity) {
        // A one-button dialog; the null listener lets the button simply dismiss it.
        new AlertDialog.Builder(activity)
                .setTitle("健康游戏忠告")
                .setMessage("抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。"
                        + "适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。")
                .setPositiveButton("我知道了", null)
                .show();
    }

    /**
     * 实名认证弹窗，认证一次后不再弹出
     *
     * @param authCity 非空时只在这些城市（逗号分隔）弹出
     */
    public static void showAuthenticationDialog(Activity activity, String authCity) {
        if (SPUtils.getBoolean(KEY_AUTH_DONE, false)) {
            LogUtils.d(TAG + "showAuthenticationDialog,done before");
            return;
        }
        // authCity must not be null, and an empty value means no city filter. Example: list "A, b"
        // with current city "B" matches, because each entry is trimmed and compared ignoring case.
        if (!authCity.isEmpty() && !isInCities(authCity, getCurCity())) {
            LogUtils.d(TAG + "showAuthenticationDialog,city " + getCurCity() + " not in " + authCity);
            return;
        }
        EditText name = new EditText(activity);
        name.setHint("请输入姓名");
        EditText idNumber = new EditText(activity);
        idNumber.setHint("请输入身份证号");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(idNumber);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("提交", null)
                .show();
        // 自己处理点击，信息不全时弹窗不关闭
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // trim() makes input that is only whitespace count as empty, so the toast shows and
            // the dialog stays open.
            if (name.getText().toString().trim().isEmpty() || idNumber.getText().toString().trim().isEmpty()) {
                Toast.makeText(activity, "请填写姓名和身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtils.d(TAG + "authentication done");
            // The entered name and ID are not kept; only the done flag is stored.
            SPUtils.put(KEY_AUTH_DONE, true);
            dialog.dismiss();
        });
    }

    /**
     * Splits the list on commas and trims only the entries, not the current city; a null city
     * never matches because equalsIgnoreCase(null) is false.
     */
    private static boolean isInCities(String cities, String city) {
        for (String c : cities.split(",")) {
            if (c.trim().equalsIgnoreCase(city)) {
                return true;
            }
        }
        return false;
    }
}
