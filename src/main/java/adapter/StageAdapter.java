/*
 * Supplies play posters to a Gallery, each as an ImageView of a fixed 100 by 140 dp loaded from
 * the play's image URL. A view the Gallery passes back is reused, and only newly built views get
 * layout params.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalladex.custom.net.entity.PlayInfo;

import res.R;
import util.ImageLoader;
import util.ScreenUtils;

public class StageAdapter extends ArrayAdapter<PlayInfo> {

    public StageAdapter(Context context) {
        // Resource 0 is never inflated, because getView builds its own views.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Gallery casts its children's params to Gallery.LayoutParams.
            view.setLayoutParams(new Gallery.LayoutParams(ScreenUtils.dp2px(getContext(), 100), ScreenUtils.dp2px(getContext(), 140)));
        }
        ImageLoader.display(getItem(position).movie_img_url, view, R.drawable.home_poster_image);
        return view;
    }
}
