package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.net.entity.ShowInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import res.R;
import util.ScreenUtils;
import util.StringUtils;

/**
 * 首页排期列表的一个场次
 */
public class ScheduleItemView implements View.OnClickListener {

    public interface Listener {
        void onShowClick(ShowInfo show);
    }

    public View rootView;
    private View divider;
    private TextView timeText;
    private TextView endText;
    private TextView infoText;
    private TextView hallText;
    private TextView priceText;
    private TextView buttonText;
    private ShowInfo show;
    private Listener listener;

    public static ScheduleItemView create(Context context) {
        ScheduleItemView item = new ScheduleItemView();
        item.rootView = LayoutInflater.from(context).inflate(R.layout.item_schedule, null, false);
        item.divider = item.rootView.findViewById(R.id.schedule_item_divider);
        item.timeText = (TextView) item.rootView.findViewById(R.id.schedule_item_time);
        item.endText = (TextView) item.rootView.findViewById(R.id.schedule_item_end);
        item.infoText = (TextView) item.rootView.findViewById(R.id.schedule_item_info);
        item.hallText = (TextView) item.rootView.findViewById(R.id.schedule_item_hall);
        item.priceText = (TextView) item.rootView.findViewById(R.id.schedule_item_price);
        item.buttonText = (TextView) item.rootView.findViewById(R.id.schedule_item_button);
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
        timeText.setText(show.start_time);
        endText.setText(context.getString(R.string.schedule_end_time, show.end_time));
        infoText.setText((show.language != null ? show.language + " " : "") + (show.media != null ? show.media : ""));
        hallText.setText(show.hall_name);
        priceText.setText(context.getString(R.string.schedule_price, StringUtils.formatMoney(show.price)));

        String reason = null;
        if (!"1".equals(show.is_sale)) {
            reason = context.getString(R.string.schedule_not_sale);
        } else if ("1".equals(show.is_all_sold)) {
            reason = context.getString(R.string.schedule_sold_out);
        } else if (System.currentTimeMillis() + sellTimeLimit > getStartTime(date, show.start_time, isEarlyMorning)) {
            reason = context.getString(R.string.schedule_stopped);
        }
        if (reason == null) {
            buttonText.setText(R.string.schedule_buy);
            rootView.setOnClickListener(this);
        } else {
            // Greyed and left without a click listener.
            buttonText.setText(reason);
            rootView.setAlpha(0.5f);
        }

        if (lastPaddingHeight < 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.getLayoutParams().height = lastPaddingHeight;
        }
        return ScreenUtils.dp2px(context, 1);
    }

    /**
     * The show's start in milliseconds; date is yyyyMMdd, startTime HH:mm. On an early-morning
     * list a show before 6:00 belongs to the next calendar day. Unreadable times give 0.
     */
    private static long getStartTime(String date, String startTime, boolean isEarlyMorning) {
        try {
            Calendar start = Calendar.getInstance();
            start.setTime(new SimpleDateFormat("yyyyMMddHH:mm", Locale.CHINA).parse(date + startTime));
            if (isEarlyMorning && start.get(Calendar.HOUR_OF_DAY) < 6) {
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
            return start.getTimeInMillis();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onShowClick(show);
        }
    }
}
