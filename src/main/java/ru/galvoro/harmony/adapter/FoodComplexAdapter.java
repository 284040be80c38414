/*
 * Lists FoodComplex entries with the same name-plus-check-icon row layout as the teacher list,
 * putting the complex name into the view the layout calls textStudentName. Which rows are checked
 * is kept in a boolean array shared with the caller, one flag per position in the list. setStatus
 * flips one flag, and the icon updates only when getView next binds that row. getItemId reports
 * the complex id, so item clicks can be mapped to complexes without using the position.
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
import ru.galvoro.harmony.models.FoodComplex;

public class FoodComplexAdapter extends ArrayAdapter<FoodComplex> {
    Context context;
    private LayoutInflater mInflater;
    List<FoodComplex> foodList;
    boolean[] status;

    public FoodComplexAdapter(Context context, List<FoodComplex> foodList, boolean[] status) {
        super(context, 0, foodList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.foodList = foodList;
        this.status = status;
    }

    @Override
    public FoodComplex getItem(int position) {
        return foodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getComplexId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_food_teacher, parent, false);
            // The cast needs the root of layout_item_food_teacher to be a ConstraintLayout,
            // otherwise it throws ClassCastException.
            holder = ViewHolder.create((ConstraintLayout) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FoodComplex item = getItem(position);

        holder.textStudentName.setText(item.getComplexName());

        // Reads status[position] for the icon, so the array must be at least as long as foodList;
        // three complexes need three flags, or this throws ArrayIndexOutOfBoundsException.
        holder.checkBoxStudent.setImageDrawable(status[position] ?
                getContext().getResources().getDrawable(R.drawable.ic_check_true) :
                getContext().getResources().getDrawable(R.drawable.ic_check_false));

        return holder.rootView;
    }

    public void setStatus(int itemPosition) {
        // Writes straight into the caller's array, because only its reference was stored; an index
        // out of range throws.
        status[itemPosition] = !status[itemPosition];
    }

    private static class ViewHolder {
        public final TextView textStudentName;
        public final ImageView checkBoxStudent;
        public final ConstraintLayout rootView;

        private ViewHolder(
                ConstraintLayout rootView,
                TextView textStudentName,
                ImageView checkBoxStudent
        ) {
            this.rootView = rootView;
            this.textStudentName = textStudentName;
            this.checkBoxStudent = checkBoxStudent;
        }

        public static ViewHolder create(ConstraintLayout rootView) {
            TextView textStudentName = rootView.findViewById(R.id.textStudentName);
            ImageView checkBoxStudent = rootView.findViewById(R.id.checkBoxStudent);
            return new ViewHolder(rootView, textStudentName, checkBoxStudent);
        }
    }
}
