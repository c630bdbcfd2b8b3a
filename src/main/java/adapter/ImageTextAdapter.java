package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import res.R;
import util.ImageLoader;
import util.ScreenUtils;

/**
 * 图片 + 标题的列表项（优惠活动、即将上映）
 */
public class ImageTextAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> titles;
    private final List<String> images;

    public ImageTextAdapter(Context context, List<String> titles, List<String> images) {
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false);
            View icon = convertView.findViewById(android.R.id.icon);
            icon.getLayoutParams().width = ScreenUtils.dp2px(context, 96);
            icon.getLayoutParams().height = ScreenUtils.dp2px(context, 64);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(titles.get(position));
        ImageLoader.display(images.get(position), (ImageView) convertView.findViewById(android.R.id.icon),
                R.drawable.home_poster_image);
        return convertView;
    }
}
