package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.intarface.settings_email;
import ru.galvoro.harmony.intarface.settings_password;
import ru.galvoro.harmony.models.SettingsEmail;
import ru.galvoro.harmony.models.SettingsPassword;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Settings screen for a signed-in user with two rows: change password at position 0 and change
 * email at position 1. onItemClick picks the dialog by that position, so the row order here and
 * there must stay the same.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    // Токен авторизации
    String token = "";
    // Данные аутентификации пользователя
    SharedPreferences sPref;
    // Идентификатор пользователя
    int user_id;
    // Активити
    Activity mActivity;
    // Вьюшка фрагмента
    View rootView;
    // ListView со списком настроек
    ListView listViewSettings;
    // Разметка диалогового окна с полями ввода пароля
    LinearLayout password_layout;

    // Паттерн валидации email
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

    // Переменные поля ввода пароля и поля ввода email
    String password, password_repeat;
    String email;
    EditText password_input, password_repeat_input;
    EditText email_input;

    // Передача контекста из активити
    @Override
    public void onAttach(Activity activity) {
        // mActivity is saved here because onCreateView reads the preferences and builds the list
        // adapter from it.
        super.onAttach(activity);
        this.mActivity = activity;
    }

    // Закрытие клавиатуры
    public void closeKeyboard() {
        // toggleSoftInput switches the keyboard between shown and hidden, so this closes it only
        // if it is currently open.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Привязка основной вьюшке, подключение фрагмента к активити
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Получение из данных аутентификации пользователя идентификатора, адрес электронной почты и токена авторизации
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        // A user_id of 0 means not signed in. It is also the default when the key is missing. In
        // that case the list stays empty and no dialog can be opened.
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        // The stored email is shown in the second row. It is read once, when the view is created,
        // so a change made in the dialog appears only after the view is rebuilt.
        email = sPref.getString(DataManager.AUTH_EMAIL, "");
        // The token is sent with both change requests. If it was never stored, an empty string is
        // sent.
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        // ListView список настроек
        listViewSettings = rootView.findViewById(R.id.listViewSettings);
        // Устанавливаем обработчик нажатий
        listViewSettings.setOnItemClickListener(this);

        // ArrayList список элементов
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        // Если пользователь авторизован, показать ему настройки
        if (user_id != 0) {
            // The order of these rows sets the positions checked in onItemClick: password first,
            // email second.
            HashMap<String, String> m;
            m = new HashMap<>();
            m.put("title", "Изменить пароль");
            // The password is never displayed. The row always shows a fixed mask of eight
            // asterisks.
            m.put("description", "********");
            data.add(m);
            m = new HashMap<>();
            m.put("title", "Изменить почту");
            m.put("description", email);
            data.add(m);
        }

        // from and to are paired by index: "title" goes into textSettingsTitle and "description"
        // into textSettingsDescription.
        String[] from = {"title", "description"};
        int[] to = {R.id.textSettingsTitle, R.id.textSettingsDescription};

        // Создание адаптера и настройка списка
        SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity, data, R.layout.layout_settings, from, to);
        listViewSettings.setAdapter(simpleAdapter);

        // Возвращаем основную вьюшку, подключаем фрагмент к активити
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Идентификатор позиции(пункта меню) ListView
        int option = position;
        // The position matches the rows built in onCreateView: 0 opens the password dialog, 1 the
        // email dialog. Any other position does nothing.
        if (option == 0) {
            // Инициализация AlertDialog блок кода изменения пароля
            // Создание диалогового окна
            AlertDialog.Builder builder_password = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                    .setTitle("Изменить пароль")
                    // Создание кнопок диалогового окна
                    .setPositiveButton("Изменить", null)
                    .setNegativeButton("Отмена", null);

            // Создаем разметку из кода LinearLayout разметка
            password_layout = new LinearLayout(getActivity());
            // Ориентация - вертикально
            password_layout.setOrientation(LinearLayout.VERTICAL);

            // Поле ввода нового пароля EditText
            password_input = new EditText(getActivity());
            // Задаем подсказку EditText
            password_input.setHint("Новый пароль");
            // Затемнение вводимые символов EditText
            password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // Поле повторного ввода пароля EditText
            password_repeat_input = new EditText(getActivity());
            // Задаем подсказку EditText
            password_repeat_input.setHint("Повторите пароль");
            // Затемнение вводимые символов EditText
            password_repeat_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // Добавляем EditText в разметку LinearLayout
            password_layout.addView(password_input);
            // Fields appear in the order they are added: the new password first, then the repeat.
            password_layout.addView(password_repeat_input);

            // Создание формы диалогового окна
            AlertDialog password_dialog = builder_password.create();

            // НАстройка диалогового окна
            password_dialog.setView(password_layout);

            // Обработчик нажатий в диалоговом окне, кнопки
            password_dialog.setOnShowListener(dialogInterfacePassword -> {

                // Dialog buttons exist only after the dialog is shown, so they are looked up
                // inside the show listener. The click listener is set on the Button itself, not
                // through the builder, so the dialog stays open when validation fails.
                Button positiveButton_password = password_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton_password.setOnClickListener(v -> {

                    // Убираем пробел с начала и с конца строки
                    password = password_input.getText().toString().trim();
                    // Both values are trimmed, so spaces at either end are not part of the
                    // password. Input of only spaces counts as empty.
                    password_repeat = password_repeat_input.getText().toString().trim();

                    // Если хотя бы одно поле пароля пустое выводим предупреждение
                    if (Objects.equals(password, "") | Objects.equals(password_repeat, "")) {
                        Toast.makeText(getActivity().getBaseContext(),
                                "Необходимо заполнить поле ввода", Toast.LENGTH_LONG).show();
                    } else {
                        // Если пароли не равны выводим предупреждение
                        if (!Objects.equals(password, password_repeat)) {
                            // The comparison is exact and case-sensitive. For example, "Abc" and
                            // "abc" count as different.
                            Toast.makeText(getActivity().getBaseContext(),
                                    "Пароли не совпадают", Toast.LENGTH_LONG).show();
                        } else {
                            // Инициализация retrofit
                            Retrofit retrofit = new Retrofit.Builder()
                                    // На адрес сервер
                                    .baseUrl(DataManager.API_URL)
                                    // Переводим JSON массив ответа в массив Java
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
                            // Подключаем интерфейс
                            settings_password api = retrofit.create(settings_password.class);

                            // Вызов функции смены пароля на сервере
                            Call<SettingsPassword> call = api.getPassword(password, token);

                            // The callback runs after the request finishes. The dialog closes only
                            // in onResponse. On a connection failure it stays open with the typed
                            // values so the user can try again.
                            call.enqueue(new Callback<SettingsPassword>() {
                                // Если запрос успешный
                                @Override
                                public void onResponse(Call<SettingsPassword> call,
                                                       Response<SettingsPassword> response) {
                                    // Nothing to show once the screen has gone; an error status
                                    // is shown as a failed request and the dialog stays open.
                                    if (getActivity() == null) return;
                                    if (!response.isSuccessful()) {
                                        onFailure(call, null);
                                        return;
                                    }
                                    // Результат ответа
                                    Toast.makeText(getActivity().getBaseContext(), response.body().getResult(),
                                            Toast.LENGTH_LONG).show();

                                    // Закрытие клавиатуры
                                    closeKeyboard();

                                    // Закрытие диалогового окна
                                    password_dialog.dismiss();
                                }

                                // Если запрос не выполнен
                                @Override
                                public void onFailure(Call<SettingsPassword> call, Throwable t) {
                                    if (getActivity() == null) return;
                                    // Показываем сообщение об ошибке
                                    Toast.makeText(getActivity().getBaseContext(), R.string.error_connecting,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                // Обработчик нажатий в диалоговом окне, кнопки
                Button negativeButton_password = password_dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Replacing the button's click listener removes the dialog's built-in dismiss, so
                // Cancel must close the dialog itself.
                negativeButton_password.setOnClickListener(v ->
                        // Закрытие диалогового окна
                        password_dialog.dismiss());
            });
            // Вывод диалогового окна
            password_dialog.show();
            // Конец блока кода
        } else if (option == 1) {
            // Инициализация AlertDialog блок кода изменения адреса электронной почты
            // Создание диалогового окна
            AlertDialog.Builder builder_email = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                    .setTitle("Изменить почту")
                    // Создание кнопок диалогового окна
                    .setPositiveButton("Изменить", null)
                    .setNegativeButton("Отмена", null);

            // Поле ввода
            email_input = new EditText(getActivity());
            // Задаем подсказку EditText
            email_input.setHint("Электронная почта");
            // Тип вводимых данных EditText
            email_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // Создание формы диалогового окна
            AlertDialog email_dialog = builder_email.create();

            // НАстройка диалогового окна
            email_dialog.setView(email_input);

            // Обработчик нажатий в диалоговом окне, кнопки
            email_dialog.setOnShowListener(dialogInterfaceEmail -> {
                // As with the password dialog, the buttons are taken after show, and the dialog
                // stays open until it is dismissed explicitly.
                Button positiveButton_email = email_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton_email.setOnClickListener(v -> {

                    // Убираем пробел с начала и с конца строки и записываем данные в переменную
                    email = email_input.getText().toString().trim();

                    // Если поле адреса электронной почты неправильно занолено
                    // выводим соответствующие сообщение
                    if (!email.matches(emailPattern) & !Objects.equals(email, "")) {
                        Toast.makeText(getActivity().getBaseContext(),
                                "Почта введена неверно", Toast.LENGTH_LONG).show();
                    } else {
                        if (Objects.equals(email, "")) {
                            Toast.makeText(getActivity().getBaseContext(),
                                    "Необходимо заполнить поле ввода", Toast.LENGTH_LONG).show();
                        } else {

                            // Инициализация retrofit
                            Retrofit retrofit = new Retrofit.Builder()
                                    // На адрес сервер
                                    .baseUrl(DataManager.API_URL)
                                    // Переводим JSON массив ответа в массив Java
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
                            // Подключаем интерфейс
                            settings_email api = retrofit.create(settings_email.class);

                            // Вызов функции смены адреса электронной почты на сервере
                            Call<SettingsEmail> call = api.getEmail(email, token);

                            // The email field already holds the new address before the request is
                            // sent, even if the request fails. Once the server accepts it the
                            // address is stored, and the list row shows it when the view is rebuilt.
                            call.enqueue(new Callback<SettingsEmail>() {
                                // Если запрос успешный
                                @Override
                                public void onResponse(Call<SettingsEmail> call,
                                                       Response<SettingsEmail> response) {
                                    if (response.isSuccessful()) sPref.edit().putString(DataManager.AUTH_EMAIL, email).apply();
                                    // Nothing to show once the screen has gone; an error status
                                    // is shown as a failed request and the dialog stays open.
                                    if (getActivity() == null) return;
                                    if (!response.isSuccessful()) {
                                        onFailure(call, null);
                                        return;
                                    }
                                    // Результат ответа
                                    Toast.makeText(getActivity().getBaseContext(), response.body().getResult(),
                                            Toast.LENGTH_LONG).show();

                                    // Закрытие клавиатуры
                                    closeKeyboard();

                                    // Закрытие диалогового окна
                                    email_dialog.dismiss();
                                }

                                // Если запрос не выполнен
                                @Override
                                public void onFailure(Call<SettingsEmail> call, Throwable t) {
                                    if (getActivity() == null) return;
                                    // Показываем сообщение об ошибке
                                    Toast.makeText(getActivity().getBaseContext(), R.string.error_connecting,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                // Обработчик нажатий в диалоговом окне, кнопки
                Button negativeButton_email = email_dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton_email.setOnClickListener(v ->
                        // Закрытие диалогового окна
                        email_dialog.dismiss());
            });
            // Вывод диалогового окна
            email_dialog.show();
            // Конец блока кода
        }
    }
}
