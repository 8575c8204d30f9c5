/*
 * Shows the closing screen of sign-up, with bold text and a button that opens a new login screen.
 * The login screen goes to the right pane in dual-pane mode and to the left pane otherwise, and is
 * shown with the flag set to true.
 */
package it.drasator.hitstars.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.R;

public class SignupEndFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from the container;
        // onViewCreated sets them on the inner layout.
        return inflater.inflate(R.layout.fragment_signup_end, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.signup_end_layout);
        // Forces the layout to fill its parent in both directions.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView textView = (TextView) view.findViewById(R.id.signup_end_text);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        Button button = (Button) view.findViewById(R.id.signup_end_button);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new LoginFragment instance.
                if (HelperClass.isDualPane())
                    ((MainActivity) getActivity()).showFragment(new LoginFragment(), R.id.right_side, true);
                else
                    ((MainActivity) getActivity()).showFragment(new LoginFragment(), R.id.left_side, true);
            }
        });
    }
}
