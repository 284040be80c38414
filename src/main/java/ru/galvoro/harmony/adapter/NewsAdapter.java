/*
 * Renders News items as rows showing a title, a date, a description and an image that Picasso
 * loads. The list object passed in is shared with the superclass, and add appends to it in place.
 * getView inflates a row only when no recycled view is offered and keeps the row's child views in
 * a ViewHolder stored as its tag. It rebinds all four views on every call, so a reused row never
 * keeps an earlier item's content.
 */
package ru.galvoro.harmony.adapter;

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
import ru.galvoro.harmony.models.News;

public class NewsAdapter extends ArrayAdapter<News> {
    Context context;
    private LayoutInflater mInflater;
    List<News> newsList;

    public NewsAdapter(Context context, List<News> newsList) {
        super(context, 0, newsList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.newsList = newsList;
    }

    public void add(List<News> news) {
        // Appends to the shared list without notifying it, so the caller must call
        // notifyDataSetChanged before the new items appear.
        newsList.addAll(news);
    }

    @Override
    public News getItem(int position) {

        return newsList.get(position);
    }

    private static class ViewHolder {
        final RelativeLayout rootView;
        final ImageView imageView;
        final TextView textViewTitle;
        final TextView textViewDate;
        final TextView textViewDescription;

        private ViewHolder(RelativeLayout rootView, ImageView imageView, TextView textViewTitle, TextView textViewDate, TextView textViewDescription) {
            this.rootView = rootView;
            this.imageView = imageView;
            this.textViewTitle = textViewTitle;
            this.textViewDate = textViewDate;
            this.textViewDescription = textViewDescription;
        }

        /**
         * Runs once for each inflated row, so later binds skip the findViewById lookups.
         */
        public static ViewHolder create(RelativeLayout rootView) {
            ImageView imageView = rootView.findViewById(R.id.imageView);
            TextView textViewDate = rootView.findViewById(R.id.textViewDate);
            TextView textViewTitle = rootView.findViewById(R.id.textTitle);
            TextView textViewDescription = rootView.findViewById(R.id.textViewDescription);
            return new ViewHolder(rootView, imageView, textViewTitle, textViewDate, textViewDescription);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.layout_row_news, parent, false);
            // The cast requires layout_row_news to have a RelativeLayout as its root.
            holder = ViewHolder.create((RelativeLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News news = getItem(position);
        holder.textViewTitle.setText(news.getTitle());
        holder.textViewDescription.setText(news.getDescription());
        holder.textViewDate.setText(news.getDate());
        // The launcher icon shows while the image loads and also when loading fails. Loading into
        // the ImageView of a reused row replaces the request that was made earlier for that view.
        Picasso.get()
                .load(news.getImage())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.imageView);

        return holder.rootView;

    }
}
