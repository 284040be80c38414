/*
 * Builds rows for a list of EducContracts, each with a title, an account and balance description,
 * and an image fetched by Picasso. getView takes the ViewHolder from a recycled row's tag, or else
 * inflates layout_row_service and stores a new holder, and then binds the item at that position.
 * Contracts whose active flag is 0 get an extra red line marking them as under moderation; any
 * other value shows only the account and balance.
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
import ru.galvoro.harmony.models.EducContracts;

public class EducContractsAdapter extends ArrayAdapter<EducContracts> {
    Context context;
    private LayoutInflater mInflater;
    List<EducContracts> contractsList;

    public EducContractsAdapter(Context context, List<EducContracts> contractsList) {
        super(context, 0, contractsList);

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.contractsList = contractsList;
    }

    @Override
    public EducContracts getItem(int position) {
        return contractsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_row_service, parent, false);
            // Requires the root of layout_row_service to be a ConstraintLayout, otherwise this
            // cast throws.
            holder = ViewHolder.create((ConstraintLayout) convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        EducContracts item = getItem(position);

        holder.textViewTitle.setText(item.getName());
        // For active 0 the text is parsed as HTML so the font tag can colour the last line red,
        // and the breaks are written as <br/> because HTML ignores \n. With id 42 and balance 150
        // this gives two plain lines plus the red notice. Every other value takes the plain
        // branch, where \n breaks the line.
        if (item.getActive() == 0)
            holder.textViewDescription.setText(Html.fromHtml("Лицевой счет №" + item.getId() +
                    "<br/>Баланс: " + item.getBalance() + "руб.<br/><font color='#ff0000'>Договор на модерации</font>"));
        else
            holder.textViewDescription.setText("Лицевой счет №" + item.getId() +
                    "\nБаланс: " + item.getBalance() + "руб.");

        // Picasso shows the launcher icon while the image loads and again if loading fails, and
        // loading into the holder's ImageView stops a reused row from keeping the previous item's
        // pending image.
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
