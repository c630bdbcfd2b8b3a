/*
 * Stand-in for the outside payment provider (Alipay / UnionPay), a billing service that is not
 * rebuilt here. It shows the amount and answers at once "unpaid"; only a test's own call to
 * answerPaidForTests(true) makes it answer "paid".
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PaymentProviderActivity extends Activity {

    private static boolean answerPaid;

    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView amount = new TextView(this);
        amount.setText("支付金额：" + getIntent().getStringExtra("MONEY") + "元");
        setContentView(amount);
        setResult(RESULT_OK, new Intent().putExtra("PAY_RESULT", answerPaid ? "paid" : "unpaid"));
        finish();
    }
}
