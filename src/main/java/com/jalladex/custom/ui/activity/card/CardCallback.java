/*
 * One response handler for every card request, telling the requests apart by tag. A failed list
 * load shows the error page, and any other failure shows a toast. On success it shows the card
 * list, reports the default card as set, closes after a bind, or passes the recharge data on for
 * payment.
 */
package com.jalladex.custom.ui.activity.card;

import com.jalladex.custom.ui.BaseActivity;

import network.Http.Callback;
import network.Response;
import res.R;
import util.ToastUtils;

class CardCallback implements Callback {
    final BaseActivity activity;

    CardCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        if (!response.isSuccess()) {
            // The casts below mean this callback must be created by the same activity that sent
            // the request.
            activity.onRequestResult(tag.endsWith("/card/list") ? BaseActivity.TYPE_ERROR_PAGE
                    : BaseActivity.TYPE_TOAST, tag, response);
        } else if (tag.equals("http://api.cinema.example/card/list")) {
            // Hides any error page left by an earlier failed load before the list is drawn.
            activity.hideErrorPage(null);
            ((MemberCardActivity) activity).showCards(response.data);
        } else if (tag.equals("http://api.cinema.example/card/default")) {
            ((MemberCardActivity) activity).onDefaultSet();
        } else if (tag.equals("http://api.cinema.example/card/bind")) {
            // Binding finishes this screen, so the card list reloads in its onResume.
            ToastUtils.show(activity, R.string.bind_card_success);
            activity.finish();
        } else if (tag.equals("http://api.cinema.example/card/recharge")) {
            ((RechargeActivity) activity).pay(response.data);
        }
    }
}
