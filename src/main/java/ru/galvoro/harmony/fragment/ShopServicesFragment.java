/*
 * Builds a fixed list of eight service rows from the three arrays held in its fields and shows it
 * in the list view of the shop list layout. Each row is a map whose keys the SimpleAdapter maps
 * onto the title, description and image views of the row layout; nothing is fetched from the
 * network.
 */
package ru.galvoro.harmony.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.galvoro.harmony.R;

public class ShopServicesFragment extends Fragment {

    // Вьюшка фрагмента
    View rootView;
    // ListView моделей
    ListView servicesList;

    // Изображения
    int[] listviewImage = new int[]{
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty,
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty,
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty};

    // Заголовок списка
    String[] listviewTitle = new String[]{
            "ListView Title 1", "ListView Title 2", "ListView Title 3", "ListView Title 4",
            "ListView Title 5", "ListView Title 6", "ListView Title 7", "ListView Title 8"
    };
    // Описание списка
    String[] listviewDescription = new String[]{
            "Android ListView Short Description", "Android ListView Short Description", "Android ListView Short Description",
            "Android ListView Short Description", "Android ListView Short Description", "Android ListView Short Description",
            "Android ListView Short Description", "Android ListView Short Description"
    };

    /**
     * The adapter is built from getActivity(), so the fragment must be attached when the view is
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Привязка основной вьюшке, подключение фрагмента к активити
        rootView = inflater.inflate(R.layout.fragment_shop_list, container, false);

        // List of HashMap
        List<HashMap<String, String>> aList = new ArrayList<>();

        // The bound of 8 is the length of the title and description arrays; the image array has 13
        // entries, so only its first eight are read, e.g. index 3 gets "ListView Title 4" and the
        // fourth image.
        for (int i = 0; i < 8; i++) {
            HashMap<String, String> hm = new HashMap<>();
            // These keys must match the from array below, or the row views stay empty.
            hm.put("listview_title", listviewTitle[i]);
            hm.put("listview_description", listviewDescription[i]);
            // The drawable id goes in as text; SimpleAdapter parses such a string back into a
            // resource id when it binds an ImageView.
            hm.put("listview_image", Integer.toString(listviewImage[i]));
            aList.add(hm);
        }
        // Ключи значений HashMap
        String[] from = {"listview_image", "listview_title", "listview_description"};

        // Идентификаторы view элементов списка
        int[] to = {R.id.listview_image, R.id.listview_title, R.id.listview_description};

        // Список элементов
        SimpleAdapter adapter = new SimpleAdapter(getActivity().getBaseContext(), aList, R.layout.listview_shop, from, to);

        // ListView моделей
        servicesList = rootView.findViewById(R.id.list_view);
        // Задаем адаптер списку
        servicesList.setAdapter(adapter);

        // Возвращаем основную вьюшку, подключаем фрагмент к активити
        return rootView;
    }
}
