/*
 * Shows tag names in the platform's single-line item, recoloured to a colour the caller gives and
 * narrowed to the width of the text.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TagAdapter extends ArrayAdapter<String> {

    private final int textColor;

    public TagAdapter(Context context, List<String> names, int textColor) {
        super(context, android.R.layout.simple_list_item_1, names);
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Set on every call, because the base class may hand back a recycled view.
        view.setTextColor(textColor);
        // The platform item fills the width; a tag takes only its text's.
        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return view;
    }
}
