/*
 * Shows each path of the list it is given as a grid cell with the file name, a Glide thumbnail and
 * a delete button. It keeps the caller's list reference, GlitchVideoFragment.videoPaths. Removals
 * made by GlitchDeleteConfirmListener are therefore what getItemCount sees once the adapter is
 * notified.
 */
package video.creation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rd.vecore.utils.Log;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.util.ArrayList;
import java.util.List;

/** Grid adapter listing the saved glitch videos. */
public class GlitchVideoListAdapter extends RecyclerView.Adapter{

    public GlitchVideoListAdapter(Context context, ArrayList<String> paths, GlitchItemListener listener){
        this.context=context;
        this.paths = paths;
        this.listener=listener;
    }

    /**
     * Holds the last path bound or clicked, not a selection, and every bind overwrites it.
     */
    public String currentPath;
    public Context context;
    public List<String> paths;
    public GlitchItemListener listener;

    public interface GlitchItemListener{
        void onGlitchDeleteClicked(int pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GlitchVideoViewHolder(this, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.creation_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The adapter is raw-typed, so the holder arrives as the base type and is cast.
        // onCreateViewHolder only ever makes this type.
        GlitchVideoViewHolder viewHolder = (GlitchVideoViewHolder) holder;
        currentPath = paths.get(position);
        // Takes the text after the last slash. With no slash, lastIndexOf gives -1, so the whole
        // path is kept.
        String fileName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        Log.d("nameeeeee",currentPath);
        viewHolder.title.setText(fileName);
        Glide.with(context)
                .load(currentPath)
                .into(viewHolder.image);

        // New listeners are made on each bind so their captured position matches the row's current
        // index after a removal triggers a rebind.
        viewHolder.deleteButton.setOnClickListener(new GlitchDeleteClickListener(this,position));
        viewHolder.image.setOnClickListener(new GlitchShareClickListener(this,position));
    }

    public class GlitchVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, deleteButton;
        public TextView title;

        /**
         * owner is not stored.
         */
        public GlitchVideoViewHolder(GlitchVideoListAdapter owner, View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.image = itemView.findViewById(R.id.ivItemImage);
            this.deleteButton = itemView.findViewById(R.id.delete);

        }
    }
}
