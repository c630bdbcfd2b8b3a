/*
 * Member card list. It loads the cards on every resume and shows each card's number and balance,
 * marking the default one. Tapping a card asks the server to make it the default. In select mode,
 * set by the SELECT extra, setting the default broadcasts the picked card and closes the screen;
 * otherwise the list reloads to show the new default. All requests share one CardCallback, which
 * routes each response back to showCards or onDefaultSet.
 */
package com.jalladex.custom.ui.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.Api;
import network.Http.Callback;
import res.R;
import util.JsonUtils;
import util.Navigator;

public class MemberCardActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Map keys for SimpleAdapter: index 0 fills text1 and index 1 fills text2.
     */
    private static final String[] KEYS = {"number", "balance"};

    private ListView listView;
    private List<MemberCard> cards = new ArrayList<>();
    /**
     * The card from the last tap, kept until the default-card response arrives so it can go into
     * the broadcast.
     */
    private MemberCard picked;
    private boolean select;

    /**
     * One callback for both the list and the default requests; it tells them apart by tag.
     */
    private Callback requestCallback = new CardCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        TextView bindButton = findViewById(R.id.list_button);
        bindButton.setText(R.string.member_card_bind);
        bindButton.setVisibility(View.VISIBLE);
        bindButton.setOnClickListener(this);
        ColorUtils.setButtonStyle(bindButton);
    }

    @Override
    protected void initData() {
        select = getIntent().getBooleanExtra("SELECT", false);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.member_card_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after binding, so a new card shows.
        onRetry(null);
    }

    @Override
    public void onRetry(String tag) {
        showDefaultLoading();
        Api.getCards(requestCallback);
    }

    final void showCards(String data) {
        // getParameterized builds the List<MemberCard> type without an anonymous TypeToken
        // subclass.
        List<MemberCard> list = JsonUtils.fromJson(data, TypeToken.getParameterized(List.class, MemberCard.class).getType());
        // A null parse result becomes an empty list, which keeps the positions used by onItemClick
        // valid.
        cards = list == null ? new ArrayList<MemberCard>() : list;
        List<Map<String, String>> rows = new ArrayList<>();
        for (MemberCard card : cards) {
            Map<String, String> row = new HashMap<>();
            // The default label is appended to the card number, so the default card reads as its
            // number followed by that label.
            row.put(KEYS[0], card.card_num + (card.isDefault() ? getString(R.string.member_card_default) : ""));
            // The balance is formatted into the balance string resource.
            row.put(KEYS[1], getString(R.string.member_card_balance, card.balance));
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, KEYS,
                new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Called by CardCallback when the default-card request succeeds.
     */
    final void onDefaultSet() {
        if (select) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CARD", picked);
            // Other screens receive the chosen card in the CARD extra of the MEMBER_CARD_DEFAULT
            // broadcast.
            postBroadcast("MEMBER_CARD_DEFAULT", 0, bundle);
            finish();
        } else {
            // Reloads so that the default mark moves to the newly chosen card.
            onRetry(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        picked = cards.get(position);
        showDefaultLoading();
        // Only the card number is sent to identify the card.
        Api.setDefaultCard(picked.card_num, requestCallback);
    }

    @Override
    public void onClick(View v) {
        // select is passed on to the bind screen. When the user comes back, onResume reloads the
        // list.
        Navigator.openBindCard(this, false, select);
    }
}
