/*
 * Supplies the pages of a setup guide to a RecyclerView. The constructor reads the page texts once
 * from the setup_pages string array. Binding a position shows that text, and only the page at the
 * last index shows the done button, whose click calls finishGuide on the owning SetupActivity. The
 * page count always comes from the array length, so adding an entry to the resource adds a page
 * without changes here.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimouse.R;
import com.melverix.wifimousefree.activity.SetupActivity;

/**
 * The four pages of the setup guide; the last one has the button that ends the guide.
 */
public class SetupPagerAdapter extends RecyclerView.Adapter<SetupPagerAdapter.PageHolder> {

    private final SetupActivity activity;
    /**
     * Read once at construction; its length gives both the item count and which position counts as
     * last.
     */
    private final String[] pages;

    public SetupPagerAdapter(SetupActivity activity) {
        this.activity = activity;
        pages = activity.getResources().getStringArray(R.array.setup_pages);
    }

    /**
     * Holds the two views of one inflated setup_page row, looked up once, so that binding does no
     * further lookups.
     */
    static class PageHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final Button done;

        PageHolder(View view) {
            super(view);
            text = view.findViewById(R.id.tv_setup_text);
            done = view.findViewById(R.id.bt_setup_done);
        }
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the row detached so the RecyclerView can add it itself, while parent
        // still supplies the layout params.
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setup_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.text.setText(pages[position]);
        // Rows are recycled, so visibility is set in both directions on every bind; with 4 pages
        // only position 3 shows the button.
        holder.done.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
        // The listener is set on every row, hidden ones too, but a GONE button takes no clicks.
        holder.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishGuide();
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.length;
    }
}
