/*
 * STAND-IN for the sign-in screens of the SSO and Firebase sign-in services, which are not part of
 * this build. The user enters the access token the SAPI stand-in holds for them
 * (SapiServer.addAccessToken): Sign in hands it back as the extra "access_token" with RESULT_OK and
 * keeps it as the token of the user signed in; Cancel hands back RESULT_CANCELED.
 */
package standin.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {

    /**
     * The token of the user signed in last; null while nobody is.
     */
    public static volatile String signedInToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText token = new EditText(this);
        token.setId(android.R.id.edit);
        token.setHint("Access token");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(token);
        layout.addView(button(android.R.id.button1, "Sign in", v -> {
            signedInToken = token.getText().toString();
            setResult(RESULT_OK, new Intent().putExtra("access_token", signedInToken));
            finish();
        }));
        layout.addView(button(android.R.id.button2, "Cancel", v -> {
            setResult(RESULT_CANCELED);
            finish();
        }));
        setContentView(layout);
    }

    private Button button(int id, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
