/*
 * Receives the discount query reply for the card page. On success it copies the reply fields into
 * the fragment and the shared order and card, then redraws. On failure it shows the not-supported
 * state and any server message.
 */
package payment;

import android.text.TextUtils;

import com.jalladex.custom.ui.BaseFragment;

import network.Response;
import network.Http;
import util.JsonUtils;

class CardQueryCallback implements Http.Callback {

    final CardPaymentFragment fragment;

    CardQueryCallback(CardPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String cmd, Response result) {
        // Dismissed first so that both branches end the loading started by queryCardInfo.
        fragment.dismissLoading();
        if (result.isSuccess()) {
            fragment.discountMoney = JsonUtils.getString(result.data, "discount_money");
            fragment.discountDetail = JsonUtils.getString(result.data, "discount_detail");
            fragment.onlyCardPay = JsonUtils.getString(result.data, "only_card_pay");
            fragment.cardBalance = JsonUtils.getString(result.data, "card_balance");
            fragment.showCanUse = JsonUtils.getString(result.data, "show_can_use");
            fragment.rechargeMoney = JsonUtils.getString(result.data, "recharge_money");
            fragment.canRecharge = JsonUtils.getString(result.data, "can_recharge");
            fragment.totalFee = JsonUtils.getString(result.data, "totFee");
            // The discounted money and fee are written to the shared currentOrder, and the server
            // balance to the card, so later balance checks use the server's values.
            BaseFragment.currentOrder.order_money = fragment.discountMoney;
            BaseFragment.currentOrder.order_fee = fragment.totalFee;
            if(BaseFragment.currentMemberCard != null){
                BaseFragment.currentMemberCard.balance = fragment.cardBalance;
            }
        	fragment.refreshView();
        } else {
        	// This path reads the bound card's number, which holds for queries that queryCardInfo
        	// sends.
        	fragment.showNotSupported();
            if (result != null && !TextUtils.isEmpty(result.message)) {
                fragment.showToast(result.message);
            }
        }
    }
}
