/*
 * Rows are plain centered TextViews built in code, so no item layout file is inflated. The
 * highlighted row is fixed when the adapter is made, so showing a different selection takes a new
 * adapter. A tap only reports the row's position through the listener.
 */
package adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 选项列表：每行一个选项，当前选中的一项高亮，点按时回调它的序号
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    public interface Listener {
        void onSelected(int index);
    }

    private final String[] options;
    private final int selectedIndex;
    private final Listener listener;

    public OptionAdapter(String[] options, int selectedIndex, Listener listener) {
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView text;

        OptionHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // Converts 14 dp to pixels; at density 2.0 the padding is 28 px on every side.
        int padding = (int) (14 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OptionHolder(text);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        holder.text.setText(options[position]);
        // An index outside the array, such as -1, highlights no row.
        holder.text.setTextColor(position == selectedIndex ? Color.parseColor("#2B8CFF") : Color.DKGRAY);
        holder.text.setOnClickListener(v -> {
            // With a null listener, taps do nothing.
            if (listener != null) {
                // Reads the holder's position at tap time rather than the bound position, so the
                // index stays current if rows have moved.
                listener.onSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.length;
    }
}
