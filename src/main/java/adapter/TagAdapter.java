package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

import util.ScreenUtils;

/**
 * 首页悬浮标签：影片名称
 */
public class TagAdapter extends BaseAdapter {

    private final Context context;
    private List<String> names;
    private final int textColor;

    public TagAdapter(Context context, List<String> names, int textColor) {
        this.context = context;
        this.names = names;
        this.textColor = textColor;
    }

    public void setData(List<String> names) {
        this.names = names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(textColor);
            view.setSingleLine(true);
            int padding = ScreenUtils.dp2px(context, 20);
            view.setPadding(padding, 0, padding, 0);
            view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(context, 40)));
        }
        view.setText(names.get(position));
        return view;
    }
}
