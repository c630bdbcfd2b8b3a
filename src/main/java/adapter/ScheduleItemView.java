/*
 * Builds and fills one row of a show schedule from an inflated layout: time, language and format,
 * hall, price, and a button whose text gives the sale state. bind decides whether the show can be
 * bought and connects the click to the listener only in that case. It sizes the divider above the
 * row from the height the previous row returned. Start times are built from the list's date plus
 * the show's HH:mm time, and early-morning shows are moved to the next day.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.net.entity.ShowInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import res.R;
import util.ScreenUtils;
import util.StringUtils;

public class ScheduleItemView implements View.OnClickListener {

    public interface Listener {
        void onShowClick(ShowInfo show);
    }

    public View rootView;
    private ShowInfo show;
    private Listener listener;

    public static ScheduleItemView create(Context context) {
        ScheduleItemView item = new ScheduleItemView();
        item.rootView = LayoutInflater.from(context).inflate(R.layout.item_schedule, null, false);
        return item;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param lastPaddingHeight the divider height above this item; negative for the first item, which has none
     * @return the divider height the next item takes
     */
    public int bind(ShowInfo show, int lastPaddingHeight, String date, long sellTimeLimit, boolean isEarlyMorning) {
        this.show = show;
        Context context = rootView.getContext();
        setText(R.id.schedule_item_time, show.start_time);
        // A null language or media is left out, so no stray "null" text appears.
        setText(R.id.schedule_item_info, (show.language != null ? show.language + " " : "") + (show.media != null ? show.media : ""));
        setText(R.id.schedule_item_hall, show.hall_name);
        setText(R.id.schedule_item_price, context.getString(R.string.schedule_price, StringUtils.formatMoney(show.price)));

        // The checks run in order, so a show not on sale reports that reason even if it is also
        // sold out.
        int reason = 0;
        if (!"1".equals(show.is_sale)) {
            reason = R.string.schedule_not_sale;
        } else if ("1".equals(show.is_all_sold)) {
            reason = R.string.schedule_sold_out;
        } else if (System.currentTimeMillis() + sellTimeLimit > getStartTime(date, show.start_time, isEarlyMorning)) {
            reason = R.string.schedule_stopped;
        }
        setText(R.id.schedule_item_button, context.getString(reason == 0 ? R.string.schedule_buy : reason));
        // Only buyable rows get the click handler; every other row is dimmed and never calls the
        // listener.
        if (reason == 0) {
            rootView.setOnClickListener(this);
        } else {
            rootView.setAlpha(0.5f);
        }

        View divider = rootView.findViewById(R.id.schedule_item_divider);
        if (lastPaddingHeight < 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.getLayoutParams().height = lastPaddingHeight;
        }
        // Each row hands the next row a divider of 1 dp converted to pixels.
        return ScreenUtils.dp2px(context, 1);
    }

    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text);
    }

    /**
     * date yyyyMMdd + startTime HH:mm in ms; on an early-morning list a show before 6:00 belongs
     * to the next day. Unreadable times give 0 (not for sale).
     */
    private static long getStartTime(String date, String startTime, boolean isEarlyMorning) {
        try {
            Calendar start = Calendar.getInstance();
            start.setTime(new SimpleDateFormat("yyyyMMddHH:mm", Locale.CHINA).parse(date + startTime));
            if (isEarlyMorning && start.get(Calendar.HOUR_OF_DAY) < 6) {
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
            return start.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        listener.onShowClick(show);
    }
}
