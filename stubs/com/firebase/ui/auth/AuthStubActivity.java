// Stand-in for FirebaseUI's sign-in screens: a plain form with an e-mail address and a name. "Sign in" signs that
// user in through the Firebase Auth stand-in (no password) and finishes with RESULT_OK and an IdpResponse; back
// finishes with RESULT_CANCELED and no response.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class AuthStubActivity extends Activity {

    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.LOGO";

    private EditText mEmail;
    private EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getIntExtra(EXTRA_THEME, 0) != 0)
            setTheme(getIntent().getIntExtra(EXTRA_THEME, 0));
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (getIntent().getIntExtra(EXTRA_LOGO, 0) != 0) {
            ImageView logo = new ImageView(this);
            logo.setImageResource(getIntent().getIntExtra(EXTRA_LOGO, 0));
            layout.addView(logo);
        }
        mEmail = new EditText(this);
        mEmail.setHint("E-mail");
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(mEmail);
        mName = new EditText(this);
        mName.setHint("Name");
        mName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(mName);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        String email = mEmail.getText().toString().trim();
        String name = mName.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError("Enter an e-mail address");
        } else if (name.isEmpty()) {
            mName.setError("Enter your name");
        } else {
            // Signs in with only the typed address and name, with no password or provider step,
            // unlike FirebaseUI, whose screens authenticate with the chosen provider first.
            FirebaseAuth.getInstance().signIn(email, name);
            // The response carries only the e-mail address, while FirebaseUI's also reports the
            // provider used.
            setResult(RESULT_OK, new IdpResponse(email, null).toIntent());
            finish();
        }
    }
}
