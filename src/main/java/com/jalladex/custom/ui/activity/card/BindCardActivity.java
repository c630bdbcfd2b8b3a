/*
 * Card binding form. The card number and the password are both trimmed and must be non-empty,
 * checked in that order, with a toast for the first one that is missing. Then a loading dialog
 * shows and the bind request is sent with a CardCallback. On success that callback toasts and
 * closes this screen.
 */
package com.jalladex.custom.ui.activity.card;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseActivity;

import network.Api;
import res.R;
import util.StringUtils;
import util.ToastUtils;

public class BindCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText numberInput;
    private EditText passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_card;
    }

    @Override
    protected void initViews() {
        numberInput = findViewById(R.id.bind_card_number);
        passwordInput = findViewById(R.id.bind_card_password);
        TextView confirmButton = findViewById(R.id.bind_card_confirm);
        confirmButton.setOnClickListener(this);
        ColorUtils.setButtonStyle(confirmButton);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.member_card_bind);
    }

    @Override
    public void onClick(View v) {
        String number = numberInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // StringUtils.isEmpty is checked after the trim, so a value made only of spaces is
        // rejected.
        if (StringUtils.isEmpty(number)) {
            ToastUtils.show(this, R.string.bind_card_number_empty);
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.show(this, R.string.bind_card_password_empty);
        } else {
            showDefaultLoading();
            // CardCallback picks its bind branch by the request tag.
            Api.bindCard(number, password, new CardCallback(this));
        }
    }
}
