/*
 * Collects a username and password and registers the account through Helper.registerUser. On
 * success it stores the new user in SessionManager and leaves the screen by emulating the back
 * key. While the user types, listeners record whether each field ever changed focus, the latest
 * raw text of each field and whether the keyboard appears open. submitRegistration reports these
 * as short summary strings to Firebase Analytics, in events logged at the start, before the
 * request and after success. If the session is already registered when the screen opens, it
 * emulates back at once.
 */
package com.lorrolin.socialnetwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.InputValidation;
import com.lorrolin.socialnetwork.utils.MyCallBackInterface;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stored as AppCompatActivity so anonymous listeners can reach the screen directly.
     */
    private final AppCompatActivity activity = this;

    private AppCompatButton appCompatButtonRegister;
    private AppCompatTextView appCompatTextViewLoginLink;
    private InputValidation inputValidation;
    private ScrollView nestedScrollView;
    private TextInputEditText rTextInputEditTextEmailH;
    /**
     * The text in this field becomes the new user's username on registration.
     */
    private TextInputEditText textInputEditTextEmail;
    private TextInputEditText textInputEditTextPassword;
    private TextInputLayout textInputLayoutEmail;
    private TextInputLayout textInputLayoutPassword;

    ///analytics
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set to 1 on the first focus change of the email field, whether gaining or losing focus, and
     * never reset; 0 means focus never changed there.
     */
    private int emailFocuse=0;
    private int passwordFocuse=0;
    /**
     * Mirrors the untrimmed email text after each edit, unlike the trimmed value read on submit.
     */
    private String emailText="";
    private String passwordText="";

    private void emptyInputEditText() {
        this.textInputEditTextEmail.setText(null);
        this.textInputEditTextPassword.setText(null);
    }

    private void initListeners() {
        this.appCompatButtonRegister.setOnClickListener(this);
        this.appCompatTextViewLoginLink.setOnClickListener(this);
    }

    private void initObjects() {
        this.inputValidation = new InputValidation(this.activity);
    }

    /**
     * Views must be found here before initListeners attaches click handlers to them.
     */
    private void initViews() {
        this.nestedScrollView = (ScrollView) findViewById(R.id.nestedScrollView);
        this.textInputLayoutEmail = (TextInputLayout) findViewById(R.id.textInputLayoutEmail);
        this.textInputLayoutPassword = (TextInputLayout) findViewById(R.id.textInputLayoutPassword);
        this.textInputEditTextEmail = (TextInputEditText) findViewById(R.id.rTextInputEditTextEmail);
        this.textInputEditTextPassword = (TextInputEditText) findViewById(R.id.rTextInputEditTextPassword);
        this.rTextInputEditTextEmailH = (TextInputEditText) findViewById(R.id.rTextInputEditTextEmailH);
        this.appCompatButtonRegister = (AppCompatButton) findViewById(R.id.appCompatButtonRegister);
        this.appCompatTextViewLoginLink = (AppCompatTextView) findViewById(R.id.appCompatTextViewLoginLink);

        textInputEditTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is ignored, so losing focus also sets the flag.
                emailFocuse=1;
            }
        });

        textInputEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordFocuse=1;
            }
        });

        textInputEditTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                emailText= s.toString();
            }
        });

        textInputEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordText=s.toString();
            }
        });

        // Keyboard tracking starts only after the views exist, because it looks up rootLayout.
        attachKeyboardListeners();
    }

    private void submitRegistration() {


        String pakage=getPackageName();
        Bundle reg = new Bundle();
        reg.putString("username", "start");
        reg.putString("password", "start");
        reg.putString("package", pakage);
        // Logged on every tap with fixed "start" values, before any check of the fields.
        mFirebaseAnalytics.logEvent("after_geting_values_registration", reg);

        Bundle parms = new Bundle();
        final String stName = this.textInputEditTextEmail.getText().toString().trim();
        // Both values are trimmed, so a field holding only spaces counts as empty below. The raw
        // lengths reported next come from emailText and passwordText, so " bob " counts as 3 here
        // but 5 there.
        final String stPassword = this.textInputEditTextPassword.getText().toString().trim();

        // For username "bob", both fields focused, the keyboard shown and an empty
        // rTextInputEditTextEmailH field, this gives "3e-1p-1k-2h-".
        parms.putString("username", stName.length()+"e-"+emailFocuse+"p-"+passwordFocuse+"k-"+keyboardState+"h-"+rTextInputEditTextEmailH.getText().toString().trim());
        // Only password lengths are reported, never the password itself
        parms.putString("password", stPassword.length()+"e-"+emailText.length()+"p-"+passwordText.length());
        parms.putString("package", pakage);
        mFirebaseAnalytics.logEvent("before_registration", parms);

        // The request is sent only when both trimmed fields hold text; otherwise a toast asks for
        // the details and nothing is sent.
        if (!stPassword.isEmpty() && !stName.isEmpty()) {
            final User u = new User();
            u.username = stName;
            u.password = stPassword;
            // The res value passed to onDoComplete becomes the new user's id.
            Helper.registerUser(mFirebaseAnalytics, u, this,
                    new MyCallBackInterface() {
                @Override
                public void onDoComplete(int res) {
                    Bundle finishParams = new Bundle();

                    finishParams.putString("username", "finish");
                    finishParams.putString("password", "finish");
                    finishParams.putString("package", pakage);
                    mFirebaseAnalytics.logEvent("finish_registration", finishParams);
                    u.id = res;
                    // The user is stored against the application context before the screen closes,
                    // so the session outlives this activity.
                    SessionManager.setCurrentUser(u, RegisterActivity.this.activity.getApplicationContext());
                    // Utils here is com.lorrolin.common.Utils, not the socialnetwork utils class.
                    Utils.isRefreshed = false;
                    // The down and up pair of back key events closes this screen and returns to
                    // the previous one.
                    RegisterActivity.this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    RegisterActivity.this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            });
        }
        else
        {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.text_reg_detail), Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Guards attachKeyboardListeners so the layout listener is added only once.
     */
    private boolean keyboardListenersAttached = false;
    private ViewGroup rootLayout;
    // 1 = keyboard hidden, 2 = keyboard shown
    private int keyboardState=0;

    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        // The listener fires on every layout pass of the view tree, so keyboardState follows the
        // keyboard as it opens and closes; until the first pass it stays 0.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;

    }

    /**
     * Compares how far rootLayout falls short of the full root view against the content view's top
     * offset.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // The root view keeps the full window height while rootLayout shrinks when the
            // keyboard takes space, so this difference grows with the keyboard.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();



            // Take a 2000 px root, a content top of 100 px and rootLayout at 1900 px: heightDiff
            // is 100, so the state is 1. With the keyboard taking 800 px, rootLayout drops to
            // 1100, heightDiff becomes 900 and the state is 2.
            if(heightDiff <= contentViewTop){
                keyboardState=1;

            } else {
                keyboardState=2;
            }
        }
    };

    public void onBackPressed()
    {

        super.onBackPressed();
    }

    /**
     * The register button submits the form. The login link opens LoginActivity and finishes this
     * screen, so back does not return here.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.appCompatButtonRegister) {
            submitRegistration();
        } else if (v.getId() == R.id.appCompatTextViewLoginLink) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(this);
        // Called with a null second argument before the registration check.
        com.lorrolin.socialnetwork.utils.Utils.regUser(this,null);
        // Users who are already registered are sent back at once, though the views below are still
        // set up.
        if (SessionManager.isRegestered(this)) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // Order matters: views first, then listeners on those views, then the validator.
        initViews();
        initListeners();
        initObjects();

    }
}
