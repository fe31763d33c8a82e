/*
 * Binds a list of AppItem entries to RecyclerView rows. Each row shows the app's name and its
 * icon, loaded by Glide. The row's home button opens the item's link through AppLinkClickListener.
 * The adapter keeps a reference to the caller's list rather than a copy.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {

    public ArrayList<AppItem> items;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    public View view;
    /**
     * Looks up the row's child views once, so binding does not search the layout again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView homeButton;
        public ImageView iconView;
        public TextView nameView;
        public RelativeLayout viewsLayout;

        public AppViewHolder(View v) {
            super(v);

            homeButton = v.findViewById(R.id.img_home);
            iconView = v.findViewById(R.id.img_view);
            nameView = v.findViewById(R.id.txt_name_app);
            viewsLayout = v.findViewById(R.id.relative_views);
        }
    }

    public AppListAdapter(Context context, ArrayList<AppItem> itemsList) {
        this.context = context;
        this.items = itemsList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read directly.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder returns only AppViewHolder instances.
        AppViewHolder viewHolder = (AppViewHolder) holder;

        viewHolder.nameView.setText(this.items.get(position).name);

        Glide.with(context).load(items.get(position).imageUrl).into(viewHolder.iconView);
        // A new listener is attached on each bind, so a recycled row opens the link for the
        // position it currently shows.
        viewHolder.homeButton.setOnClickListener(new AppLinkClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.item_download_top6, parent, false);
        return new AppViewHolder(view);
    }
}
