package app.ads;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.util.ArrayList;

/**
 * The apps of AppListAdapter as rows of a vertical list.
 */
public class ItemListAdapter extends AppListAdapter {
    public ItemListAdapter(Context context, ArrayList<AppItem> itemsList) {
        super(context, itemsList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.item_app_list, parent, false);
        return new AppViewHolder(view);
    }
}
