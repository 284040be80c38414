/*
 * Builds rows for a list of EducServices with the same layout_row_service row as the contracts
 * list: a title, a description and an image loaded by Picasso. getView takes the ViewHolder from a
 * recycled row's tag, or else inflates the layout and stores a new holder as the tag, and then
 * binds the item at that position. Services whose active flag is 0 show a red under-moderation
 * notice in place of their description.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.EducServices;

public class EducServicesAdapter extends ArrayAdapter<EducServices> {
    Context context;
    private LayoutInflater mInflater;
    List<EducServices> servicesList;

    public EducServicesAdapter(Context context, List<EducServices> servicesList) {
        super(context, 0, servicesList);

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.servicesList = servicesList;
    }

    @Override
    public EducServices getItem(int position) {
        return servicesList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_row_service, parent, false);
            // The cast needs the root of layout_row_service to be a ConstraintLayout; any other
            // root type throws ClassCastException.
            holder = ViewHolder.create((ConstraintLayout) convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        EducServices item = getItem(position);

        holder.textViewTitle.setText(item.getName());
        // Only 0 counts as inactive. In that case the description is replaced rather than
        // extended, and Html.fromHtml lets the font tag colour the notice red. Any other value
        // shows the item's own description as plain text.
        if (item.getActive() == 0)
            holder.textViewDescription.setText(Html.fromHtml("<font color='#ff0000'>Курс на модерации</font>"));
        else holder.textViewDescription.setText(item.getDescription());

        // The launcher icon stands in while the image loads and when loading fails, and loading
        // into the holder's ImageView keeps a reused row from ending up with an earlier item's
        // image.
        Picasso.get()
                .load(item.getImage())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.imageView);

        return holder.rootView;
    }

    private static class ViewHolder {
        final ConstraintLayout rootView;
        final ImageView imageView;
        final TextView textViewTitle;
        final TextView textViewDescription;

        private ViewHolder(ConstraintLayout rootView,
                           ImageView imageView,
                           TextView textViewTitle,
                           TextView textViewDescription
        ) {
            this.rootView = rootView;
            this.imageView = imageView;
            this.textViewTitle = textViewTitle;
            this.textViewDescription = textViewDescription;
        }

        public static ViewHolder create(ConstraintLayout rootView) {
            ImageView imageView = rootView.findViewById(R.id.imageView);
            TextView textViewTitle = rootView.findViewById(R.id.textTitle);
            TextView textViewDescription = rootView.findViewById(R.id.textViewDescription);
            return new ViewHolder(rootView, imageView, textViewTitle, textViewDescription);
        }
    }
}
