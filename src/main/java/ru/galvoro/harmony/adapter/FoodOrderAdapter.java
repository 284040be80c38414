/*
 * Shows the products of a food order category as rows with a title, a description, a price in
 * rubles, an image and a count badge. getView takes the ViewHolder from a recycled row's tag, or
 * else inflates layout_food_row and stores a new holder, and then binds the product at that
 * position. Each product's count decides whether the select view and the count badge are shown for
 * its row.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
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
import ru.galvoro.harmony.models.FoodOrder;

public class FoodOrderAdapter extends ArrayAdapter<FoodOrder.Category.Products> {
    Context context;
    private LayoutInflater mInflater;
    List<FoodOrder.Category.Products> productsList;

    public FoodOrderAdapter(Context context, List<FoodOrder.Category.Products> productsList) {
        super(context, 0, productsList);

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.productsList = productsList;
    }

    @Override
    public FoodOrder.Category.Products getItem(int position) {
        return productsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_food_row, parent, false);
            // The cast needs the root of layout_food_row to be a ConstraintLayout; any other root
            // type throws ClassCastException.
            holder = ViewHolder.create((ConstraintLayout) convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        FoodOrder.Category.Products item = getItem(position);

        holder.textViewTitle.setText(item.getName());
        holder.textViewDescription.setText(item.getDescription());
        // The price is printed in its own string form followed by " руб."; a price of 120 gives
        // "120 руб.".
        holder.textViewPrice.setText(item.getPrice() + " руб.");
        // A non-zero count shows both views and a count of 0 hides them. INVISIBLE keeps their
        // space in the layout, so rows with and without a count keep the same shape. Both views
        // are set on every bind because a recycled row may still have them shown from an earlier
        // product. The count text is written even when the badge is hidden.
        holder.select.setVisibility(item.getCount() != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.count.setVisibility(item.getCount() != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.count.setText(String.valueOf(item.getCount()));

        // The launcher icon is shown while the product image loads and if loading fails.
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
        final TextView textViewPrice;
        final TextView select;
        final TextView count;

        private ViewHolder(ConstraintLayout rootView,
                           ImageView imageView,
                           TextView textViewTitle,
                           TextView textViewDescription,
                           TextView textViewPrice,
                           TextView select,
                           TextView count
        ) {
            this.rootView = rootView;
            this.imageView = imageView;
            this.textViewTitle = textViewTitle;
            this.textViewDescription = textViewDescription;
            this.textViewPrice = textViewPrice;
            this.select = select;
            this.count = count;
        }

        /**
         * Each view is looked up once per inflated row. R.id.viewSelect is assigned to a TextView,
         * so the layout must declare that view as a TextView or a subclass of it.
         */
        public static ViewHolder create(ConstraintLayout rootView) {
            ImageView imageView = rootView.findViewById(R.id.imageView);
            TextView textViewTitle = rootView.findViewById(R.id.textTitle);
            TextView textViewDescription = rootView.findViewById(R.id.textViewDescription);
            TextView textViewPrice = rootView.findViewById(R.id.textViewPrice);
            TextView select = rootView.findViewById(R.id.viewSelect);
            TextView count = rootView.findViewById(R.id.textViewCount);
            return new ViewHolder(rootView,
                    imageView,
                    textViewTitle,
                    textViewDescription,
                    textViewPrice,
                    select,
                    count
            );
        }
    }
}
