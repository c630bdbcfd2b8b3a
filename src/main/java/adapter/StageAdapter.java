package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalladex.custom.net.entity.PlayInfo;

import java.util.ArrayList;
import java.util.List;

import res.R;
import util.ImageLoader;
import util.ScreenUtils;

/**
 * 首页影片海报
 */
public class StageAdapter extends BaseAdapter {

    private final Context context;
    private List<PlayInfo> movies = new ArrayList<PlayInfo>();

    public StageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PlayInfo> movies) {
        this.movies = movies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public PlayInfo getItem(int position) {
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Gallery casts its children's params to Gallery.LayoutParams.
            view.setLayoutParams(new Gallery.LayoutParams(ScreenUtils.dp2px(context, 100), ScreenUtils.dp2px(context, 140)));
        }
        ImageLoader.display(movies.get(position).movie_img_url, view, R.drawable.home_poster_image);
        return view;
    }
}
