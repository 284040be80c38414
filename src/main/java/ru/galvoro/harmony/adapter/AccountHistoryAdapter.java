/*
 * Renders account history entries as list rows, each showing an amount, an operation label, a
 * date-time and a description. getView reuses recycled rows through a ViewHolder stored as the
 * view tag. The entry's type code picks both the label text and the background drawable behind the
 * amount.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.History;

public class AccountHistoryAdapter extends ArrayAdapter<History> {
    private LayoutInflater mInflater;
    /**
     * The list passed to the constructor; getItem reads from it directly.
     */
    List<History> historyList;

    Context context;

    public AccountHistoryAdapter(Context context, List<History> historyList) {
        super(context, 0, historyList);
        this.context = context;
        mInflater = LayoutInflater.from(context);

        this.historyList = historyList;
    }

    public History getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its child views are
        // looked up once and cached in the tag; recycled rows reuse that cached holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_row_history, parent, false);
            holder = ViewHolder.create((RelativeLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        History item = getItem(position);

        Date date = new Date();
        // The entry's date is taken as seconds and scaled to milliseconds; for example, a value of
        // 90 becomes 90000 ms.
        date.setTime(item.getDate().intValue() * 1000L);

        // Indexed directly by the type code, so type 0 shows the first label and type 10 the last.
        String[] types = {"Неизвестная операция", "Пополнение онлайн", "Пополнение банк", "Пополение наличные", "Списание средств", "Возврат средств", "Корректировка баланса", "Перевод средств", "Пополнение Apple Pay", "Пополение Android Pay", "Пополение Samsung Pay"};

        int type = item.getType();

        holder.textViewPrice.setText(String.valueOf(item.getPrice()));

        // Type codes 1, 2, 3, 8, 9 and 10 share the green background; 4 to 7 each get their own
        // drawable, and every other code falls to gray.
        if (type == 1 || type == 2 || type == 3 || type == 8 || type == 9 || type == 10) {
            holder.textViewPrice.setBackground(AppCompatResources.getDrawable(context, R.drawable.color_green));
        }
        else if (type == 4) {
            holder.textViewPrice.setBackground(AppCompatResources.getDrawable(context, R.drawable.color_red));
        }
        else if (type == 5) {
            holder.textViewPrice.setBackground(AppCompatResources.getDrawable(context, R.drawable.color_blue));
        }
        else if (type == 6) {
            holder.textViewPrice.setBackground(AppCompatResources.getDrawable(context, R.drawable.color_auth_button));
        }
        else if (type == 7) {
            holder.textViewPrice.setBackground(AppCompatResources.getDrawable(context, R.drawable.color_next_lesson));
        }
        else {
            holder.textViewPrice.setBackground(AppCompatResources.getDrawable(context, R.drawable.color_gray));
        }

        holder.textViewType.setText(types[type]);

        // Uses the device locale's short date and short time styles.
        holder.textDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date));

        holder.textViewDescription.setText(item.getDescription());

        // Returns the holder's root, which is the same view that was inflated or recycled above.
        return holder.rootView;
    }

    /**
     * Caches the four text views of a row so findViewById runs only when the row is first
     * inflated.
     */
    private static class ViewHolder {
        public final RelativeLayout rootView;

        public final TextView textViewPrice;
        public final TextView textViewType;
        public final TextView textDate;
        public final TextView textViewDescription;

        private ViewHolder(RelativeLayout rootView, TextView textViewPrice, TextView textViewType, TextView textDate, TextView textViewDescription) {
            this.rootView = rootView;

            this.textViewPrice = textViewPrice;
            this.textViewType = textViewType;
            this.textDate = textDate;
            this.textViewDescription = textViewDescription;
        }

        public static ViewHolder create(RelativeLayout rootView) {
            TextView textViewPrice = rootView.findViewById(R.id.textViewPrice);
            TextView textViewType = rootView.findViewById(R.id.textViewType);
            TextView textDate = rootView.findViewById(R.id.textViewDate);
            TextView textViewDescription = rootView.findViewById(R.id.textViewDescription);
            return new ViewHolder(rootView, textViewPrice, textViewType, textDate, textViewDescription);
        }
    }
}
