/*
 * Tops up a member card passed in the "CARD" extra. The screen checks the typed amount and the
 * chosen pay type, then asks the server for a recharge order. It later hands the returned order
 * data to an OrderPresenter, which carries out the payment and also receives the payment
 * provider's activity result. The amount and pay type are kept on fields at click time because pay
 * runs after the request returns and reads them again.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.PayTypeView;

import network.Api;
import res.R;
import util.JsonUtils;
import util.OrderPresenter;
import util.StringUtils;
import util.ToastUtils;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private MemberCard card;
    private EditText amountInput;
    private PayTypeView payTypeView;
    private OrderPresenter presenter;
    private String money;
    private String payType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initViews() {
        amountInput = findViewById(R.id.recharge_amount);
        payTypeView = new PayTypeView(this);
        ((FrameLayout) findViewById(R.id.recharge_pay_type)).addView(payTypeView);
        TextView confirmButton = findViewById(R.id.recharge_confirm);
        confirmButton.setOnClickListener(this);
        ColorUtils.setButtonStyle(confirmButton);
    }

    @Override
    protected void initData() {
        // The extra must hold a card, because the next lines read its number, balance and lowest
        // recharge straight away.
        card = (MemberCard) getIntent().getSerializableExtra("CARD");
        presenter = new OrderPresenter(this, null, "recharge", card);
        ((TextView) findViewById(R.id.recharge_card_info)).setText(getString(R.string.recharge_card_info,
                card.card_num, card.balance, StringUtils.formatMoney(card.lowest_recharge)));
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.recharge_title);
    }

    @Override
    public void onClick(View v) {
        money = amountInput.getText().toString().trim();
        payType = payTypeView.getPayType();
        double amount = StringUtils.parseDouble(money);
        // The amount must be positive and at least the card's lowest recharge. With a lowest of
        // 50, typing 30 shows the minimum tip and sends nothing.
        if (amount <= 0 || amount < StringUtils.parseDouble(card.lowest_recharge)) {
            ToastUtils.show(this, getString(R.string.recharge_lowest, StringUtils.formatMoney(card.lowest_recharge)));
        } else if (payType == null) {
            ToastUtils.show(this, R.string.recharge_choose_type);
        } else {
            showDefaultLoading();
            // money goes to the server as the trimmed text, not as the parsed double.
            Api.recharge(card.card_num, money, payType, new CardCallback(this));
        }
    }

    final void pay(String data) {
        // The response carries the payment data under a key equal to the pay type, and the order
        // number under "order_num".
        String payInfo = JsonUtils.getString(data, payType);
        // Only Alipay data is converted, from its JSON order into the pay string; other pay types
        // pass their raw value on unchanged.
        if ("alipay".equals(payType) && StringUtils.isNotEmpty(payInfo)) {
            payInfo = OrderPresenter.toPayInfo(JsonUtils.fromJson(payInfo, AlipayOrder.class));
        }
        presenter.pay(card.card_num, JsonUtils.getString(data, "order_num"), payType, payInfo, money);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
