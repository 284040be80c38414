/*
 * Shows announcements as list rows with a title, description, date and an image that Picasso loads
 * from the item's image reference. Rows are recycled through a ViewHolder kept in each view's tag.
 * add lets callers append more announcements to the backing list.
 */
package ru.galvoro.harmony.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.Announcement;

public class AnnouncementAdapter extends ArrayAdapter<Announcement> {
    private LayoutInflater mInflater;
    List<Announcement> announcementList;

    Context context;

    public AnnouncementAdapter(Context context, List<Announcement> announcementList) {
        super(context, 0, announcementList);
        this.context = context;

        mInflater = LayoutInflater.from(context);
        this.announcementList = announcementList;
    }

    /**
     * Appends to the list handed to the constructor, which getItem reads from; no change
     * notification is sent here.
     */
    public void add(List<Announcement> newAnnouncementList) {
        announcementList.addAll(newAnnouncementList);
    }

    @Override
    public Announcement getItem(int position) {
        return announcementList.get(position);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Inflate and look up child views only for a fresh row; a recycled row already carries its
        // holder in the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_row_news, parent, false);
            holder = ViewHolder.create((RelativeLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Announcement item = getItem(position);

        holder.textViewTitle.setText(item.getTitle());
        holder.textViewDescription.setText(item.getDescription());
        holder.textViewDate.setText(item.getDate());
        // The launcher icon stands in while the image loads and replaces it if loading fails.
        Picasso.get().load(item.getImage())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.imageView);

        // The holder's root is the same view that was inflated or recycled above.
        return holder.rootView;
    }

    private static class ViewHolder {
        final RelativeLayout rootView;

        final ImageView imageView;
        final TextView textViewDate;
        final TextView textViewTitle;
        final TextView textViewDescription;

        /**
         * Parameter order is image, title, date, description; create passes its lookups in that
         * order.
         */
        private ViewHolder(RelativeLayout rootView, ImageView imageView, TextView textViewTitle, TextView textDate, TextView textViewDescription) {
            this.rootView = rootView;

            this.imageView = imageView;
            this.textViewTitle = textViewTitle;
            this.textViewDate = textDate;
            this.textViewDescription = textViewDescription;
        }

        /**
         * Looks up the four child views of a news row once, when the row is first inflated.
         */
        public static ViewHolder create(RelativeLayout rootView) {
            ImageView imageView = rootView.findViewById(R.id.imageView);
            TextView textViewDate = rootView.findViewById(R.id.textViewDate);
            TextView textViewTitle = rootView.findViewById(R.id.textTitle);
            TextView textViewDescription = rootView.findViewById(R.id.textViewDescription);
            return new ViewHolder(rootView, imageView, textViewTitle, textViewDate, textViewDescription);
        }
    }
}
