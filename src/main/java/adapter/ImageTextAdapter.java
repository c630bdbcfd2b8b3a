/*
 * List adapter built on the platform's icon-and-text row. ArrayAdapter puts each title into the
 * text view, and the icon at the same position loads the matching entry from a parallel image
 * list, sized to 96 by 64 dp.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import res.R;
import util.ImageLoader;
import util.ScreenUtils;

public class ImageTextAdapter extends ArrayAdapter<String> {

    private final List<String> images;

    public ImageTextAdapter(Context context, List<String> titles, List<String> images) {
        super(context, android.R.layout.activity_list_item, android.R.id.text1, titles);
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView icon = view.findViewById(android.R.id.icon);
        icon.getLayoutParams().width = ScreenUtils.dp2px(getContext(), 96);
        icon.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 64);
        // images must hold at least as many entries as titles, because both lists are read at the
        // same position.
        ImageLoader.display(images.get(position), icon, R.drawable.home_poster_image);
        return view;
    }
}
