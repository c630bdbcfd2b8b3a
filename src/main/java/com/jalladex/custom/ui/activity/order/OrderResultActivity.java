/*
 * Shows the outcome of a paid order. It asks the server for the result of the order in the "ORDER"
 * extra, and OrderResultCallback hands the parsed OrderResult to showResult. showResult sets the
 * status, the serial numbers and the message. The home button broadcasts a return to the home
 * screen.
 */
package com.jalladex.custom.ui.activity.order;

import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.ui.BaseActivity;

import network.Api;
import network.Http.Callback;
import res.R;
import util.StringUtils;

public class OrderResultActivity extends BaseActivity implements View.OnClickListener {

    private Order order;
    private TextView statusText;
    private TextView serialText;
    private TextView messageText;
    private TextView homeButton;

    private Callback requestCallback = new OrderResultCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_result;
    }

    @Override
    protected void initViews() {
        statusText = findViewById(R.id.order_result_status);
        serialText = findViewById(R.id.order_result_serial);
        messageText = findViewById(R.id.order_result_message);
        homeButton = findViewById(R.id.order_result_home);
        homeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The order must be set before onRetry, which reads its number.
        order = (Order) getIntent().getSerializableExtra("ORDER");
        onRetry(null);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.order_result_title);
        statusText.setTextColor(ColorUtils.getTextColor());
        ColorUtils.setButtonStyle(homeButton);
    }

    @Override
    public void onRetry(String tag) {
        showDefaultLoading();
        Api.getOrderResult(order.order_num, requestCallback);
    }

    final void showResult(OrderResult result) {
        int status;
        // Status "1" means success, "2" failure and "3" still paying; any other value, null
        // included, shows processing.
        if ("1".equals(result.order_status)) {
            status = R.string.order_result_succeed;
        } else if ("2".equals(result.order_status)) {
            status = R.string.order_result_failure;
        } else if ("3".equals(result.order_status)) {
            status = R.string.order_result_paying;
        } else {
            status = R.string.order_result_processing;
        }
        statusText.setText(status);
        // With no first serial the field is blank; with only the first serial, the second slot is
        // filled with an empty string.
        serialText.setText(StringUtils.isEmpty(result.serial_number_1) ? ""
                : getString(R.string.order_result_serial, result.serial_number_1,
                StringUtils.isEmpty(result.serial_number_2) ? "" : result.serial_number_2));
        // message is used when present; otherwise msg is shown, even if that is empty too.
        messageText.setText(StringUtils.isNotEmpty(result.message) ? result.message : result.msg);
    }

    @Override
    public void onClick(View v) {
        // Every screen but the home one closes on this broadcast, this one included.
        postBroadcast("RETURN_MAIN_ACTIVITY", 0, null);
    }
}
