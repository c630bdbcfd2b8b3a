/*
 * Payment screen for one order, with a card tab and a coupon tab kept in step with a ViewPager.
 * The order from the "ORDER" extra is published through static BaseFragment fields that both
 * payment fragments read. A timeout task is scheduled for the moment the order's payment window
 * ends. Provider results arriving here are passed on to whichever fragment last set
 * BaseFragment.currentFragment.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.widget.SelectorTabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import payment.CardPaymentFragment;
import payment.CouponPaymentFragment;
import res.R;

public class OrderPaymentActivity extends BaseActivity implements SelectorTabLayout.Listener,
        ViewPager.OnPageChangeListener {

    /**
     * The payment window is 15 minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    private static final long PAY_TIME = 15 * 60 * 1000;

    public String confirmMessage;

    private ViewPager pager;
    private SelectorTabLayout tabLayout;
    private Fragment[] fragments;
    private Runnable timeoutTask = new PayTimeoutTask(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_payment;
    }

    @Override
    protected void initViews() {
        tabLayout = findViewById(R.id.order_payment_tab_layout);
        // The tab order matches the fragments array, card at 0 and coupon at 1, so tab and page
        // positions map one to one.
        tabLayout.setTitles(new int[]{R.string.order_payment_tab_card, R.string.order_payment_tab_coupon});
        tabLayout.setListener(this);
        pager = findViewById(R.id.order_payment_pager);
        pager.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        Order order = (Order) getIntent().getSerializableExtra("ORDER");
        BaseFragment.currentOrder = order;
        BaseFragment.currentTitle = order.order_num;
        BaseFragment.currentMemberCard = order.bind_cards;
        confirmMessage = getString(R.string.order_payment_confirm_message, order.order_num);
        // The fragments read the static fields above, so they are made after them.
        fragments = new Fragment[]{new CardPaymentFragment(this), new CouponPaymentFragment(this)};
        pager.setAdapter(new PaymentPagerAdapter(getSupportFragmentManager()));

        // Both times are parsed with this one pattern, so they must arrive as "yyyy-MM-dd
        // HH:mm:ss" text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // Measured on the server's clock: the time left when the order was read from the server.
            long left = format.parse(String.valueOf(order.order_create_time)).getTime() + PAY_TIME
                    - format.parse(String.valueOf(order.server_time)).getTime();
            // An order created at 10:00:00 with a server time of 10:05:00 gives 900000 − 300000 =
            // 600000 ms. Once the window has passed, the negative value is clamped to 0 and the
            // task runs right away.
            handler.postDelayed(timeoutTask, Math.max(left, 0));
        } catch (ParseException e) {
            // An order without its times ("null" does not parse) has no known deadline.
        }
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.order_payment_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the task keeps the timeout from firing after the screen is gone.
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The provider was started by the page that paid; it set currentFragment just before.
        if (BaseFragment.currentFragment != null) {
            BaseFragment.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // A tab click moves the pager, and a page swipe selects the matching tab in
        // onPageSelected.
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.select(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the fragments made in initData, so it must not be attached before that array exists.
     */
    private class PaymentPagerAdapter extends FragmentPagerAdapter {

        PaymentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
