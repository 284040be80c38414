/*
 * Shows each EducCurriculum as one line of text in the platform's simple_list_item_1 layout, with
 * the item's name put into its text1 view. getView reuses a recycled row when one is given and
 * otherwise inflates a new one; there is no holder, so text1 is looked up on every bind.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.galvoro.harmony.models.EducCurriculum;

public class EducCurriculumAdapter extends ArrayAdapter<EducCurriculum> {
    Context context;
    private LayoutInflater mInflater;
    List<EducCurriculum> curriculumList;

    public EducCurriculumAdapter(Context context, List<EducCurriculum> curriculumList) {
        super(context, 0, curriculumList);

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.curriculumList = curriculumList;
    }

    @Override
    public EducCurriculum getItem(int position) {
        return curriculumList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // No parent is passed, so the layout parameters of the layout's root are not applied
            // when the row is inflated.
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, null);
        } else {
            view = convertView;
        }

        EducCurriculum curriculum = getItem(position);
        TextView text_view = view.findViewById(android.R.id.text1);
        text_view.setText(curriculum.getName());

        return view;
    }
}
