/*
 * Shows a list of ChildNote entries as rows, each with an image loaded through Glide and a name,
 * and passes a tapped row's note to the ChildNoteListener given at construction. The adapter reads
 * the caller's list directly, so setNotes swaps in another list and calls notifyDataSetChanged to
 * redraw the rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.ChildNote;

import java.util.ArrayList;
import java.util.List;

public class ChildNoteAdapter extends BaseAdapter {

    /**
     * The constructor always overwrites this initial empty list; getCount, getItem and getView
     * read whichever list was set last.
     */
    private List<ChildNote> notes = new ArrayList<>();
    private Context context;
    ChildNoteListener listener;

    LayoutInflater inflater;

    public ChildNoteAdapter(Context context,List<ChildNote> notes,ChildNoteListener listener){
        this.context = context;
        this.notes=notes;
        this.listener=listener;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public ChildNote getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index, not anything taken from the note, so it follows position when
        // the list changes.
        return position;
    }
    public void setNotes(List<ChildNote> notes){
        this.notes=notes;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = inflater.inflate(R.layout.item_add_device, null);
        ImageView imageView = (ImageView) mView.findViewById(R.id.device_icon);
        TextView textView = (TextView) mView.findViewById(R.id.device_name);
        LinearLayout rootView = (LinearLayout) mView.findViewById(R.id.root_view);

        // Glide loads the note's image as a bitmap in the background, fitted into a 248 by 392
        // pixel target, and sets it on the icon when ready.
        Glide.with(context).asBitmap().load(notes.get(position).getMenuImg()).fitCenter().override(248,392).into(imageView);
        textView.setText(notes.get(position).getName());
        rootView.setOnClickListener(v -> onItemClick(position,v));
        return mView;
    }

    private void onItemClick(int position,View view){
        listener.onNoteClick(notes.get(position));
    }

    public interface ChildNoteListener{
        void onNoteClick(ChildNote note);
    }

}
