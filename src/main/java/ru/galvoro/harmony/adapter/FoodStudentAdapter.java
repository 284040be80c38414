/*
 * Lists the food complexes of a FoodStudent as rows with a name, a description and a check icon
 * from layout_item_food_student. The checked state comes from a boolean array that the caller
 * passes in and keeps, one flag per row by position. This adapter only reads the array, so
 * toggling is left to whoever holds it, followed by a refresh of the list. getItemId reports each
 * complex's item id instead of its position.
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

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.FoodStudent;

public class FoodStudentAdapter extends ArrayAdapter<FoodStudent.Complex> {
    Context context;
    private LayoutInflater mInflater;
    List<FoodStudent.Complex> foodList;
    boolean[] status;

    public FoodStudentAdapter(Context context, List<FoodStudent.Complex> foodList, boolean[] status) {
        super(context, 0, foodList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.foodList = foodList;
        this.status = status;
    }

    @Override
    public FoodStudent.Complex getItem(int position) {
        return foodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getComplexItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_food_student, parent, false);
            // The cast needs the root of layout_item_food_student to be a ConstraintLayout,
            // otherwise it throws ClassCastException.
            holder = ViewHolder.create((ConstraintLayout) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FoodStudent.Complex item = getItem(position);

        holder.textComplexName.setText(item.getComplexName());
        holder.textComplexDescription.setText(item.getDescription());


        // Chooses ic_check_true or ic_check_false from status[position]; the array must have an
        // entry for every row, or this throws ArrayIndexOutOfBoundsException.
        holder.checkBoxComplex.setImageDrawable(status[position] ?
                getContext().getResources().getDrawable(R.drawable.ic_check_true) :
                getContext().getResources().getDrawable(R.drawable.ic_check_false));

        return holder.rootView;
    }

    private static class ViewHolder {
        public final TextView textComplexDescription;
        public final TextView textComplexName;
        public final ImageView checkBoxComplex;
        public final ConstraintLayout rootView;

        /**
         * The parameters come in description-then-name order, and create passes them in that
         * order. Swapping them would put each text in the other's view with no compile error,
         * since both are TextViews.
         */
        private ViewHolder(
                ConstraintLayout rootView,
                TextView textComplexDescription,
                TextView textComplexName,
                ImageView checkBoxComplex
        ) {
            this.rootView = rootView;
            this.textComplexDescription = textComplexDescription;
            this.textComplexName = textComplexName;
            this.checkBoxComplex = checkBoxComplex;
        }

        public static ViewHolder create(ConstraintLayout rootView) {
            TextView textComplexDescription = rootView.findViewById(R.id.textComplexDescription);
            TextView textComplexName = rootView.findViewById(R.id.textComplexName);
            ImageView checkBoxComplex = rootView.findViewById(R.id.checkBoxComplex);
            return new ViewHolder(rootView, textComplexDescription, textComplexName, checkBoxComplex);
        }
    }
}
