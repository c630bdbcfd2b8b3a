/*
 * Feedback screen. It trims the typed text and refuses an empty one with a toast. Otherwise it
 * shows a loading dialog and sends the text. On success it toasts and closes. On failure it
 * reports through a toast and stays open, so the text is kept.
 */
package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseActivity;

import network.Api;
import network.Http;
import network.Response;
import res.R;
import util.ToastUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, Http.Callback {

    private EditText contentEdit;
    private TextView submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        contentEdit = findViewById(R.id.feedback_content);
        submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onAfterCreate() {
        // The base class's setup runs first; then the input and the button get the app's colours.
        super.onAfterCreate();
        ColorUtils.styleInput(contentEdit);
        ColorUtils.setButtonStyle(submitButton);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.side_menu_feedback);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        // Input made only of whitespace counts as empty because of the trim.
        if (content.isEmpty()) {
            ToastUtils.show(this, R.string.feedback_empty);
            return;
        }
        showDefaultLoading();
        Api.feedback(content, this);
    }

    @Override
    public void onResult(String tag, Response response) {
        dismissLoading();
        if (response.isSuccess()) {
            ToastUtils.show(this, R.string.feedback_success);
            finish();
        } else {
            // Uses TYPE_TOAST rather than the error page, so the form and its text stay visible
            // for another try.
            onRequestResult(TYPE_TOAST, tag, response);
        }
    }
}
