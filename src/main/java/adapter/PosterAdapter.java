/*
 * Row of poster images for a movie detail screen; each item is an ImageView built in code and
 * loaded from a URL string in the data list. Tapping a poster asks the owning activity to open its
 * stage view at that item's adapter position.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.ui.activity.MovieDetailActivity;

import java.util.ArrayList;
import java.util.List;

import res.R;
import util.ImageLoader;
import util.ScreenUtils;

public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterHolder> {

    final MovieDetailActivity activity;
    private List<String> data = new ArrayList<String>();

    public PosterAdapter(MovieDetailActivity activity) {
        this.activity = activity;
    }

    public void setData(List<String> data) {
        // Null becomes an empty list, so getItemCount never reads a null list.
        this.data = data == null ? new ArrayList<String>() : data;
    }

    public List<String> getData() {
        return data;
    }

    @Override
    public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(activity);
        int width = ScreenUtils.dp2px(activity, 80);
        // The height is four thirds of the width in integer pixels, so a 240 px width gives 320
        // px.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, width * 4 / 3);
        params.rightMargin = ScreenUtils.dp2px(activity, 6);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PosterHolder(image);
    }

    @Override
    public void onBindViewHolder(PosterHolder holder, int position) {
        ImageLoader.display(data.get(position), (ImageView) holder.itemView, R.drawable.home_poster_image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-static so the click handler can reach the enclosing adapter's activity.
     */
    class PosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        PosterHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            activity.openStage(getAdapterPosition());
        }
    }
}
