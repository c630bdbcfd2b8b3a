/*
 * Handles the buttons of the card-payment confirm dialog. On confirm it sends the card payment for
 * the fragment's discounted amount, and the reply goes to the fragment's orderCallback.
 */
package payment;

import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogUtils;

import network.Api;

class CardPayConfirmListener implements DialogUtils.DialogListener {
    final CardPaymentFragment fragment;

    CardPayConfirmListener(CardPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNeutral(int clickedItem) {

    }

    @Override
    public void onConfirm(int clickedItem) {
        String type = null;
        // A pay type is needed only when the card does not cover the whole order
        if (fragment.onlyCardPay != null && fragment.onlyCardPay.equals("0")) {
            type = fragment.payTypeView.getPayType();
            // With no pay type chosen, no request is sent and no loading is shown, so the confirm
            // does nothing.
            if (type == null) {
                return;
            }
        }
        Api.payOrder(BaseFragment.currentTitle, BaseFragment.currentMemberCard.card_num, "", type,
                fragment.discountMoney, fragment.orderCallback);
        // The loading shown here is dismissed by OrderStatusCallback when the reply arrives.
        fragment.showDefaultLoading();
    }

    @Override
    public void onCancel(int clickedItem) {

    }
}
