/*
 * Shows a strip of dates given as yyyyMMdd strings and highlights one selected position. Each date
 * is shown as month and day, with a today, tomorrow or day-after-tomorrow label when one applies.
 * A click passes the bound position to an OnItemClickListener, and the selection moves only when
 * setSelectedPosition is called. The static formatters parse the string, count whole days from
 * local midnight, and return the raw text when parsing fails.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import res.R;
import util.ScreenUtils;

public class DateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<String> days = new ArrayList<String>();
    private int selectedPosition;
    private OnItemClickListener listener;

    public DateAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> days) {
        // A null list becomes an empty one, and any new data resets the selection to the first
        // date.
        this.days = days != null ? days : new ArrayList<String>();
        setSelectedPosition(0);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return days.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int padding = ScreenUtils.dp2px(context, 12);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(this);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        // The position is stored on the view so the single shared click handler can report which
        // date was tapped.
        view.setTag(position);
        view.setText(formatDate(context, days.get(position)));
        // The selected date uses palette colour 0, and every other date uses the normal text
        // colour.
        view.setTextColor(position == selectedPosition ? ColorUtils.getColor(0) : ColorUtils.getTextColor());
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick((Integer) v.getTag());
    }

    public static String getDateDesc(Context context, String date) {
        Calendar day = parse(date);
        if (day == null) {
            return date;
        }
        // The array is indexed by the day difference, so 0, 1 and 2 pick these labels. Past dates,
        // and dates three or more days ahead, get the plain month and day.
        int[] names = {R.string.date_today, R.string.date_tomorrow, R.string.date_after_tomorrow};
        int diff = daysFromToday(day);
        return diff >= 0 && diff < names.length ? context.getString(names[diff]) : monthDay(context, day);
    }

    public static String formatDate(Context context, String date) {
        Calendar day = parse(date);
        if (day == null) {
            return date;
        }
        String monthDay = monthDay(context, day);
        String desc = getDateDesc(context, date);
        // When the description is itself the month and day, it is not repeated. A date one day
        // ahead shows as month-day followed by the tomorrow label in parentheses.
        return desc.equals(monthDay) ? monthDay : monthDay + "(" + desc + ")";
    }

    private static String monthDay(Context context, Calendar day) {
        return context.getString(R.string.date_month_day, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar parse(String date) {
        try {
            Calendar day = Calendar.getInstance();
            // The result is local midnight of the parsed day. Any parse failure, including a null
            // string, returns null.
            day.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date));
            return day;
        } catch (Exception e) {
            return null;
        }
    }

    private static int daysFromToday(Calendar day) {
        Calendar today = Calendar.getInstance();
        // Today is cut back to local midnight, so both ends of the subtraction are midnights.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The six-field set leaves milliseconds unchanged, so they are cleared here. A span that
        // includes a 23-hour day divides to about 0.958, and rounding turns that into 1.
        today.set(Calendar.MILLISECOND, 0);
        // Rounded, so a daylight-saving hour does not shift the count.
        return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }
}
