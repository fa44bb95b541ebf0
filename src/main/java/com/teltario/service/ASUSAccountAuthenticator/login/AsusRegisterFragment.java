/*
 * Runs the account sign-up screen. It binds the form widgets and validates, in this order, the
 * typed e-mail ID, both password fields, the chosen region and the terms checkbox. Only when all
 * of them pass does it start an AsyncTask that registers through AAEAuthenticator off the UI
 * thread. The click copies the ID, password and region into fields, and the task reads those
 * fields in the background. The result comes back to onRegistResult, which either shows a success
 * dialog leading to the sign-in page or restores the form with an error. The host activity must be
 * an AsusLoginProxy, because navigation casts getActivity() to it.
 */
package com.teltario.service.ASUSAccountAuthenticator.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.service.ASUSAccountAuthenticator.AAEAuthenticator;
import com.teltario.service.AccountAuthenticator.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsusRegisterFragment extends AccountFragment {
    public static final String TAG = AsusRegisterFragment.class.getSimpleName();
    /**
     * Set in onCreate from the host activity. onCreateView, the adapter and the click handlers use
     * it, which works because the fragment lifecycle runs onCreate first.
     */
    private Context mContext;

    /**
     * The form and the progress view are swapped. A valid sign-up hides the form and shows
     * loading, and onRegistResult or onHomeAsUp bring the form back.
     */
    private ScrollView uiView;
    private LinearLayout loadingView;

    private Spinner spin_countries;
    private AutoCompleteTextView aet_registId;
    private EditText et_passwd;
    private EditText et_confirmPasswd;
    private CheckBox cb_showPasswd;
    private CheckBox cb_articleAws;
    private CheckBox cb_articleDate;
    private TextView tv_errorMessage;
    private Button bt_cancle;
    private Button bt_signUp;

    /**
     * Starts true and changes only when the checkbox reports a change. The sign-up handler checks
     * this flag, not the box itself.
     */
    private boolean bl_articleAws = true;
    private boolean bl_articleDate = false;

    /**
     * Filled from the form on each sign-up click and read later by AAERegistTask.doInBackground,
     * so they hold the values of the latest attempt.
     */
    private String registId = null;
    private String registPw = null;
    /**
     * Starts as the default locale's three-letter ISO country code, then follows the spinner
     * through country_ids. A null or empty value blocks sign-up.
     */
    private String selectedRegion = null;

    /**
     * Kept so onHomeAsUp can cancel a registration still in progress. Each valid sign-up click
     * replaces it with a new task.
     */
    private AAERegistTask mAAERegistTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.asus_register_fragment, container, false);

        // initView has to run before the view is returned, because onRegistResult and onHomeAsUp
        // use the widgets it assigns.
        initView(rootView);

        return rootView;
    }

    private void showErrorMessage(String meg) {
        tv_errorMessage.setVisibility(View.VISIBLE);
        tv_errorMessage.setText(meg);
    }

    private void initView(View rootView) {
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
        uiView = (ScrollView) rootView.findViewById(R.id.registe_ui);

        spin_countries = (Spinner) rootView.findViewById(R.id.country_region_spinner);
        aet_registId = (AutoCompleteTextView) rootView.findViewById(R.id.registe_id_edit);
        et_passwd = (EditText) rootView.findViewById(R.id.registe_password_edit);
        et_confirmPasswd = (EditText) rootView.findViewById(R.id.confirm_password_edit);
        cb_showPasswd = (CheckBox) rootView.findViewById(R.id.check_show_passwd);
        cb_articleAws = (CheckBox) rootView.findViewById(R.id.article_asus_aws);
        cb_articleDate = (CheckBox) rootView.findViewById(R.id.article_asus_date);
        bt_cancle = (Button) rootView.findViewById(R.id.sign_cancle);
        bt_signUp = (Button) rootView.findViewById(R.id.sign_up);
        tv_errorMessage = (TextView) rootView.findViewById(R.id.error_message);

        // Switches both password fields between plain and masked text together, so they always
        // show the same way.
        cb_showPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb_showPasswd.isChecked()) {
                    et_passwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    et_confirmPasswd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    et_passwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    et_confirmPasswd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Puts each caret at the end of its text, so typing after the toggle appends to
                // what is already there.
                setCursor(et_passwd);
                setCursor(et_confirmPasswd);
            }

        });

        cb_articleAws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(cb_articleAws.isChecked()){
                    bl_articleAws = true;
                }else{
                    bl_articleAws = false;
                }
            }
        });

        cb_articleDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(cb_articleDate.isChecked()){
                    bl_articleDate = true;
                }else{
                    bl_articleDate = false;
                }
            }
        });

        // country_names feeds the spinner and country_ids is read at the same position. The two
        // arrays must therefore have the same length and order.
        final String[] country_name = getResources().getStringArray(R.array.country_names);
        final String[] country_id = getResources().getStringArray(R.array.country_ids);

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(mContext, R.layout.asus_spinner_item, country_name);
        spin_countries.setAdapter(countryAdapter);

        //setup first visible value
        selectedRegion = Locale.getDefault().getISO3Country();

        // Scans every id without stopping, so if an id appears twice the later position is
        // selected. With no match, the spinner keeps its initial position, and selectedRegion
        // holds the locale code until the spinner reports a selection.
        for (int i = 0; i < country_id.length; ++i) {
            if (selectedRegion.equals(country_id[i])) {
                spin_countries.setSelection(i);
            }
        }

        spin_countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Maps the displayed position back to its id, for example position 3 gives
                // country_id[3].
                selectedRegion = country_id[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        bt_signUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Validation stops at the first failure and shows only that message. For example,
                // a valid ID with a blank confirm field reports pw_error_2 and never checks the
                // region or the terms.
                registId = aet_registId.getText().toString();
                registPw = et_passwd.getText().toString();

                String confirmPw = et_confirmPasswd.getText().toString();

                if (!checkRegistID(registId)) {
                    showErrorMessage(mContext.getResources().getString(R.string.asus_account_registe_id_error));
                } else {
                    String checkResult = checkPassword(registPw, confirmPw);
                    if (checkResult != null) {
                        showErrorMessage(checkResult);
                    } else if (selectedRegion == null || selectedRegion.length() <= 0) {
                        showErrorMessage(mContext.getResources().getString(R.string.asus_account_registe_country_error));
                    } else if( bl_articleAws == false){
                        showErrorMessage(mContext.getResources().getString(R.string.asus_account_registe_policy_error));
                    } else {
                        // Register status ok
                        mAAERegistTask = new AAERegistTask();
                        mAAERegistTask.execute();
                        // The form is hidden only after the task has started, and only
                        // onRegistResult or onHomeAsUp make it visible again.
                        loadingView.setVisibility(View.VISIBLE);
                        uiView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

        // Returns to the start page through the host proxy; the shown handler does nothing with
        // any running registration task.
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AsusLoginProxy) getActivity()).turnToPage(AsusLoginProxy.ID_STARTUP);
            }
        });
    }

    private boolean checkRegistID(String registId) {
        boolean legal = false;

        if (registId != null && registId.length() > 0) {
            // Each repeat of the name part takes exactly one letter or digit, so a long name that
            // fails to match is given up in linear time.
            String check = "^[a-z0-9A-Z]([_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(registId);

            legal = matcher.matches();
        }

        return legal;
    }

    /**
     * Returns null when both fields are non-empty and equal, and otherwise the first message that
     * applies. An empty password gives pw_error_1, an empty confirmation gives pw_error_2, and a
     * mismatch such as 'abc' against 'abd' gives pw_error_3. Only emptiness and equality are
     * checked.
     */
    private String checkPassword(String registPw, String confirmPw) {
        String error;
        if (registPw != null && registPw.length() > 0) {

            if (confirmPw != null && confirmPw.length() > 0) {
                if (registPw.equals(confirmPw)) {
                    error = null;
                } else {
                    error = getResources().getString(R.string.asus_account_registe_pw_error_3);
                }
            } else {
                error = getResources().getString(R.string.asus_account_registe_pw_error_2);
            }
        } else {
            error = getResources().getString(R.string.asus_account_registe_pw_error_1);
        }

        return error;
    }

    /**
     * Handles the Bundle from AAERegiste on the UI thread and hides the loading view in every
     * case. Status 1 is success. Any other status restores the form and shows the 'RegistReturn'
     * text, except status 0, which shows a fixed resource message instead. Bundle.getInt returns 0
     * for a missing key, so a result without 'RegistResult' also takes that path.
     */
    public void onRegistResult(Bundle result) {
        int status = result.getInt("RegistResult");

        loadingView.setVisibility(View.INVISIBLE);

        if (status == 1) {
            // Captured before the dialog is built, so the button handler navigates through this
            // same activity.
            final AsusLoginProxy proxy = (AsusLoginProxy) getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.asus_registe_success_title);
            builder.setMessage(R.string.asus_registe_success_content);
            builder.setPositiveButton(R.string.dbx_install_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses only while the activity is still alive, but always goes on
                            // to ask the proxy for the sign-in page.
                            if (getActivity() != null && !getActivity().isFinishing()) dialog.dismiss();
                            proxy.turnToPage(AsusLoginProxy.ID_SIGNIN);
                        }

                    });
            // Cancelling the success dialog closes the whole activity, while the button moves on
            // to the sign-in page.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() != null && !getActivity().isFinishing()) dialog.dismiss();
                    getActivity().finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            uiView.setVisibility(View.VISIBLE);
            String msg = result.getString("RegistReturn");
            final int regResult = result.getInt("RegistResult");
            if (regResult == 0) {
                msg = getActivity().getResources().getString(R.string.asus_response_resultdata);
            }
            showErrorMessage(msg);
        }
    }

    /**
     * Moves the selection to the end of the text when the field's content is Spannable, as
     * EditText content normally is. Any other kind of text is left alone.
     */
    private void setCursor(EditText passwd) {
        CharSequence text = passwd.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Runs the blocking AAERegiste call on a background thread, using registId, registPw and
     * selectedRegion as they are when doInBackground runs. It hands the resulting Bundle back on
     * the UI thread.
     */
    public class AAERegistTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {

            AAEAuthenticator authentcatorAAE = new AAEAuthenticator(mContext);
            return authentcatorAAE.AAERegiste(
                    registId, registPw, selectedRegion);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // Not reached after cancel(true) in onHomeAsUp, because AsyncTask calls onCancelled
            // instead of onPostExecute for a cancelled task.
            onRegistResult(result);
        }

    }

    /**
     * While a registration is loading, the up action only stops it and brings the form back.
     * Otherwise it falls through to the base fragment's handling.
     */
    @Override
    public void onHomeAsUp(){

        if(loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            uiView.setVisibility(View.VISIBLE);

            if (mAAERegistTask != null) {
                mAAERegistTask.cancel(true);
                mAAERegistTask = null;
            }
        } else {
            super.onHomeAsUp();
        }

    }
}
