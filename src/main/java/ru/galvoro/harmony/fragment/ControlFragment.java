/*
 * Turns four buttons into remote-control commands sent over a Socket.IO connection. onCreateView
 * reads the user's role from preferences (guest by default), connects to DataManager.SOCKET_URL,
 * and gives each button a listener that emits one fixed command string under the "control" event.
 * Start and pause are enabled only for admin and teacher roles. Next and back have no role check
 * here. onDestroyView closes the connection.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.utils.DataManager;

public class ControlFragment extends Fragment {

    View rootView;
    Activity mActivity;
    Button buttonStart, buttonPause, buttonNext, buttonBack;
    int role;
    Socket mSocket;
    SharedPreferences sPref;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_control, container, false);

        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        role = sPref.getInt(DataManager.AUTH_ROLE, DataManager.AUTH_TYPE_GUEST);

        try {
            // If the URL cannot be parsed, IO.socket throws URISyntaxException, which is only
            // logged. mSocket then stays null.
            mSocket = IO.socket(DataManager.SOCKET_URL);
            mSocket.connect();
        } catch (URISyntaxException e) {
            Log.d(DataManager.LOG_TAG, "onCreateView: " + e.getMessage());
        }

        buttonStart = (Button) rootView.findViewById(R.id.buttonControlStart);
        // Enabled only when the stored role is admin or teacher; any other role, including the
        // guest default, disables the button.
        buttonStart.setEnabled((role == DataManager.AUTH_TYPE_ADMIN || role == DataManager.AUTH_TYPE_TEACHER));
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Every button emits the same event name, "control", and the payload string says which
            // command it is.
            mSocket.emit("control","start");
            }
        });

        buttonPause = (Button) rootView.findViewById(R.id.buttonControlPause);
        buttonPause.setEnabled((role == DataManager.AUTH_TYPE_ADMIN || role == DataManager.AUTH_TYPE_TEACHER));
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSocket.emit("control","pause");
            }
        });

        buttonNext = (Button) rootView.findViewById(R.id.buttonControlNext);
        // setEnabled is not called for this button, so its enabled state comes from the layout
        // whatever the role.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSocket.emit("control","next");
            }
        });

        buttonBack = (Button) rootView.findViewById(R.id.buttonControlBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSocket.emit("control","back");
            }
        });


        return rootView;
    }

    // The view connects; a view that has gone lets its connection go.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where socket creation failed in onCreateView.
        if (mSocket != null) mSocket.disconnect();
    }
}
