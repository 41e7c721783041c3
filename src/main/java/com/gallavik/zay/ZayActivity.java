/*
 * Builds a plain vertical pay page from the goods_name and goods_price intent extras, with pay and
 * cancel buttons. Every exit goes through finishWith. It stores 1 when Billing.pay returns true
 * and 2 otherwise, including cancel and back, into the static XlabMean.payCallBackResult. The
 * value is stored before the page finishes.
 */
package com.gallavik.zay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.XlabMean;
import com.gallavik.utils.LogUtils;

import billing.Billing;

/**
 * 支付页面：显示商品名称与价格，结果写入 XlabMean.payCallBackResult（1 成功，2 失败）后关闭
 */
public class ZayActivity extends Activity {
    private static final String TAG = "ZayActivity.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("goods_name");
        String price = getIntent().getStringExtra("goods_price");

        TextView tvName = new TextView(this);
        tvName.setText(name);
        TextView tvPrice = new TextView(this);
        tvPrice.setText(price);
        Button btnPay = new Button(this);
        btnPay.setText("支付");
        // Billing.pay is called inside the click on the main thread, and its boolean picks 1 or 2.
        btnPay.setOnClickListener(v -> finishWith(Billing.pay(name, price) ? 1 : 2));
        Button btnCancel = new Button(this);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(v -> finishWith(2));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tvName);
        layout.addView(tvPrice);
        layout.addView(btnPay);
        layout.addView(btnCancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the page ends through finishWith and the result is recorded
        // as 2.
        finishWith(2);
    }

    private void finishWith(int result) {
        LogUtils.d(TAG + "pay result=" + result);
        XlabMean.payCallBackResult = result;
        finish();
    }
}
