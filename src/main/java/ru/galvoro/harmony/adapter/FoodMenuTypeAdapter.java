/*
 * Shows each FoodMenuType as one line of text in the platform's simple_list_item_1 layout, writing
 * the type's name into text1. A recycled row is reused as it is, with only its text replaced;
 * otherwise a new row is inflated. text1 is looked up again on every bind.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.galvoro.harmony.models.FoodMenuType;

public class FoodMenuTypeAdapter extends ArrayAdapter<FoodMenuType> {
    Context context;
    private LayoutInflater mInflater;
    List<FoodMenuType> list;

    public FoodMenuTypeAdapter(Context context, List<FoodMenuType> list) {
        super(context, 0, list);

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public FoodMenuType getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // No parent is passed, so the row gets no layout parameters from the list when it is
            // inflated.
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, null);
        } else {
            view = convertView;
        }

        FoodMenuType type = getItem(position);
        TextView text_view = view.findViewById(android.R.id.text1);
        text_view.setText(type.getName());

        return view;
    }
}
