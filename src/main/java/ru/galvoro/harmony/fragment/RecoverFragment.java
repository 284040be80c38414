/*
 * Shows a form that sends an email address to the API's recovery endpoint and displays the
 * server's result text as a toast. The recover button trims the input and rejects an empty field
 * or one that does not match emailPattern; only then does it enqueue the request. Both callbacks
 * return early if the fragment no longer has an activity. The other button switches to the sign-in
 * screen and finishes the current activity.
 */
package ru.galvoro.harmony.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.AuthActivity;
import ru.galvoro.harmony.intarface.recover;
import ru.galvoro.harmony.models.Recover;
import ru.galvoro.harmony.utils.DataManager;

public class RecoverFragment extends Fragment {

    View rootView;
    Button auth_button, recover_button;
    EditText email_input;
    String email;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recover, container, false);

        auth_button = rootView.findViewById(R.id.auth_button);
        auth_button.setOnClickListener(click -> {
            Intent intent = new Intent(getActivity(), AuthActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so going back from sign-in does not return here.
            getActivity().finish();
        });
        recover_button = rootView.findViewById(R.id.recover_button);
        recover_button.setOnClickListener(click -> {
            // The field is read at click time, so the request uses whatever was typed last.
            email_input = rootView.findViewById(R.id.email_input);
            email = email_input.getText().toString().trim();

            // An empty field would fail the pattern too, so it is excluded here and gets its own
            // message in the next branch.
            if (!email.matches(emailPattern) & !Objects.equals(email, "")) {
                Toast.makeText(getActivity().getBaseContext(), "Почта введена неверно", Toast.LENGTH_LONG).show();
            } else if (Objects.equals(email, "")) {
                Toast.makeText(getActivity().getBaseContext(), "Необходимо заполнить поле ввода", Toast.LENGTH_LONG).show();
            } else {
                new Retrofit.Builder()
                        .baseUrl(DataManager.API_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(recover.class)
                        .getRecover(email)
                        .enqueue(new Callback<Recover>() {
                            @Override
                            public void onResponse(Call<Recover> call, Response<Recover> response) {
                                // Nothing to show once the screen has gone; an error status is
                                // shown as a failed request.
                                if (getActivity() == null) return;
                                if (!response.isSuccessful()) {
                                    onFailure(call, null);
                                    return;
                                }
                                // The server's result string is shown as is.
                                Toast.makeText(getActivity().getBaseContext(), response.body().getResult(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(Call<Recover> call, Throwable t) {
                                if (getActivity() == null) return;
                                Toast.makeText(getActivity().getBaseContext(), R.string.error_connecting, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        return rootView;
    }

}
