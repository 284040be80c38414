/*
 * Lists Forms items in the platform's two-line list row, with each item's name on the first line
 * and its description on the second.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.galvoro.harmony.models.Forms;

public class FormsAdapter extends ArrayAdapter<Forms> {
    Context context;
    private LayoutInflater mInflater;
    List<Forms> formsList;

    public FormsAdapter(Context context, List<Forms> formsList) {
        super(context, 0, formsList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.formsList = formsList;
    }

    @Override
    public Forms getItem(int position) {

        return formsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both TextViews, so only a missing row is inflated, but the
        // lookups below still run on every call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
        }

        // Reads from formsList, which is the same list object given to the superclass, so both see
        // the same items.
        Forms forms = getItem(position);
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
        text1.setText(forms.getName());
        text2.setText(forms.getDescription());

        return convertView;
    }
}
