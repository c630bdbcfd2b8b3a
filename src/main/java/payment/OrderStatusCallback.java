/*
 * Handles the reply to a card payment sent from CardPayConfirmListener. order_status "1" opens the
 * order result page and "2" shows a failure toast. Any other status hands the amount to the
 * presenter for the chosen third-party pay type.
 */
package payment;

import android.text.TextUtils;

import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.ui.BaseFragment;

import network.Response;
import network.Http;
import res.R;
import util.JsonUtils;
import util.Navigator;
import util.OrderPresenter;
import util.StringUtils;

class OrderStatusCallback implements Http.Callback {

    final CardPaymentFragment fragment;

    OrderStatusCallback(CardPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String cmd, Response result) {
        fragment.dismissLoading();
        if (result.isSuccess()) {
            fragment.orderStatus = JsonUtils.getString(result.data, "order_status");
            if (StringUtils.isNotEmpty(fragment.orderStatus) && fragment.orderStatus.equals("1")) {
                Navigator.toOrderResult(fragment.getActivity(), BaseFragment.currentOrder);
            } else if (StringUtils.isNotEmpty(fragment.orderStatus) && fragment.orderStatus.equals("2")) {
                fragment.showToast(fragment.getActivity().getString(R.string.order_ticket_buy_failure));
            } else {
                // The fragment stays registered here until its onActivityResult clears it.
                BaseFragment.currentFragment = fragment;
                String unionPay = JsonUtils.getString(result.data, "unionPay");
                String alipay = JsonUtils.getString(result.data, "alipay");
                // Alipay data must be non-empty and not "[]", while the union pay data only has to
                // be non-empty. Any other pay type, or missing data, leaves the page as it is.
                if (fragment.payTypeView.getPayType().equals("alipay") && StringUtils.isNotEmpty(alipay)
                        && !alipay.equals("[]")) {
                    // The Alipay JSON is kept on the fragment as an AlipayOrder and turned into
                    // pay info by OrderPresenter.toPayInfo; the union pay string is passed on as
                    // it is.
                    fragment.alipayOrder = JsonUtils.fromJson(alipay, AlipayOrder.class);
                    fragment.presenter.pay("", BaseFragment.currentTitle, "alipay",
                            OrderPresenter.toPayInfo(fragment.alipayOrder), fragment.discountMoney);
                } else if (fragment.payTypeView.getPayType().equals("unionPay") && StringUtils.isNotEmpty(unionPay)) {
                    fragment.presenter.pay("", BaseFragment.currentTitle, "unionPay",
                            unionPay, fragment.discountMoney);
                }
            }
        } else if (result != null && !TextUtils.isEmpty(result.message)) {
            fragment.showToast(result.message);
        }
    }
}
