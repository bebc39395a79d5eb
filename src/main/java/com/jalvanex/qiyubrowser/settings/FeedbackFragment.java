/*
 * Settings screen where the user writes feedback and contact details and sends them to a SOAP web
 * service. initViews wires up the title bar, text fields and listeners once the activity exists.
 * The two text watchers share commentEmpty and contactEmpty, so the submit button is enabled only
 * while both fields hold text. A submit click, or Done on the contact field's keyboard through
 * SubmitOnEnterListener, checks the lengths and starts SubmitTask, which shows a progress dialog,
 * calls the service off the main thread and then toasts the outcome. The back key, the return
 * button and a successful submit all leave by popping the fragment back stack.
 */
package com.jalvanex.qiyubrowser.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.SettingsActivity;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.util.DensityUtil;

public class FeedbackFragment extends Fragment {

    private View rootView;

    /**
     * Package-private so TapSimulator can read it.
     */
    EditText commentEdit;
    private EditText contactEdit;
    /**
     * Package-private so SubmitOnEnterListener can pass it to the click listener.
     */
    Button submitButton;

    /**
     * Both flags start true to match the empty fields at start. Each watcher writes one flag, and
     * both flags are read by both watchers and by SubmitOnEnterListener.
     */
    boolean commentEmpty = true;
    boolean contactEmpty = true;

    /**
     * Set in onActivityCreated. The cast there assumes the host is a SettingsActivity and throws
     * ClassCastException for any other host.
     */
    private SettingsActivity activity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Must be assigned before initViews, which reads activity for the window colors and the
        // listeners.
        activity = (SettingsActivity) getActivity();
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A view receives key events only while it has focus, so focus is taken each time the
        // screen resumes, before the back-key listener is attached.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener());
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard for whichever view holds focus, so it does not stay open once
        // this screen is paused.
        DensityUtil
                .hideSoftInput(activity.getCurrentFocus(), activity);
    }


    private void initViews() {
        FeedbackClickListener clickListener = new FeedbackClickListener();
        LinearLayout titleBar = (LinearLayout) rootView.findViewById(R.id.titleBar_feedback);
        TextView tv_title = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
        ImageButton ib_return = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);
        tv_title.setText(R.string.titleBar_settings_feedback);
        ib_return.setOnClickListener(clickListener);
        // The title bar, status bar and navigation bar take the bar color from the MainActivity
        // instance. The window setters exist only from Lollipop, hence the version check.
        int color = MainActivity.instance.getBarColor();
        titleBar.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().setNavigationBarColor(color);
        }

        commentEdit = (EditText) rootView.findViewById(R.id.et_settings_feedback_comment);
        contactEdit = (EditText) rootView.findViewById(R.id.et_settings_feedback_contact);
        submitButton = (Button) rootView.findViewById(R.id.btn_settings_feedback_commit);
        submitButton.setOnClickListener(clickListener);

        commentEdit.addTextChangedListener(new CommentWatcher());
        contactEdit.addTextChangedListener(new ContactWatcher());
        // Lets the keyboard's Done action on the contact field run the same submit path as the
        // button.
        contactEdit.setOnEditorActionListener(new SubmitOnEnterListener(this, clickListener));

        // The tap is posted 200 ms later, not run now, because TapSimulator reads commentEdit's
        // left and top, which stay zero until the view is laid out.
        rootView.postDelayed(new TapSimulator(this), 200);
    }


    private class BackKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up of BACK is consumed. The down event and every other key return false
            // and keep their default handling.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                activity.getSupportFragmentManager().popBackStack();
                return true;
            } else {
                return false;
            }

        }
    }


    class FeedbackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // One listener serves both the return button and the submit button, told apart by view
            // id. Any other id does nothing.
            switch (v.getId()) {
                case R.id.ib_return_titleBar:
                    activity.getSupportFragmentManager().popBackStack();
                    break;

                case R.id.btn_settings_feedback_commit:
                    boolean commitable = true;
                    DensityUtil
                            .hideSoftInput(activity.getCurrentFocus(), activity);
                    String comment = commentEdit.getText().toString();
                    String contact = contactEdit.getText().toString();

                    // Both checks always run, so two toasts can be queued. For example, a
                    // 3-character comment with a 60-character contact shows a too-short and a
                    // too-long message and submits nothing. The comment passes at 5 to 1000
                    // characters inclusive.
                    if (comment.length() < 5 || comment.length() > 1000) {
                        String toastText = comment.length() < 5 ? "反馈内容必须超过5个字符" : "反馈内容不能超过1000个字符";
                        Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                        commitable = false;
                    }

                    // The contact passes at 5 to 50 characters inclusive: 4 characters fails, 50
                    // passes.
                    if (contact.length() < 5 || contact.length() > 50) {
                        String toastText = contact.length() < 5 ? "联系方式必须超过5个字符" : "联系方式不能超过50个字符";
                        Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                        commitable = false;
                    }

                    if (commitable) {
                       // Comment and contact go in this order, and submitFeedback reads them back
                       // as params[0] and params[1].
                       new SubmitTask().execute(comment, contact);
                    }
            }

        }
    }


    private class CommentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each watcher updates only its own flag and then re-checks both, so the button's
            // state follows whichever field changed last.
            commentEmpty = s.length() == 0;
            if (!commentEmpty && !contactEmpty) {

                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }


    private class ContactWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same logic as CommentWatcher, with the roles of the two flags swapped.
            contactEmpty = s.length() == 0;
            if (!commentEmpty && !contactEmpty) {

                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }


    /**
     * onPreExecute runs on the main thread, submitFeedback runs on a worker thread, and showResult
     * runs back on the main thread. submitSuccess is written by the worker and read in showResult,
     * which AsyncTask runs after doInBackground finishes.
     */
    class SubmitTask extends AsyncTask<String, Integer, String> {

        private boolean submitSuccess;
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return submitFeedback(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(FeedbackFragment.this.activity);
            progressDialog.setMessage("提交中...");
            // Cancelling the dialog with the back key cancels the task through TaskCancelListener,
            // while touches outside are ignored. A cancelled AsyncTask skips onPostExecute, so no
            // toast is shown and the fragment stays open.
            progressDialog.setOnCancelListener(new TaskCancelListener(this));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }


        /**
         * Builds a SaveSuggestion request from the form, the device model and manufacturer, the OS
         * release, the app version and a client tag. It then calls the service and maps the reply
         * to a user-facing message, setting submitSuccess on every path.
         */
        protected String submitFeedback(String... params) {
            String URL = "http://feedback.example/";
            String SOAP_ACTION = URL + "SaveSuggestion";
            String comment = params[0];
            String contact = params[1];

            String device = Build.MODEL + " " + Build.MANUFACTURER;
            String osVersion = Build.VERSION.RELEASE;

            SoapObject request = new SoapObject(URL, "SaveSuggestion");

            request.addProperty("Content", comment);
            request.addProperty("Contact", contact);
            request.addProperty("Device", device);
            request.addProperty("os", osVersion);
            request.addProperty("ver", DensityUtil.getVersionName(activity));
            request.addProperty("client", "qiyu_android");
            // rmuser is sent only when an account is logged in.
            if (AccountManager.getInstance().getUserInfo() != null) {
                request.addProperty("rmuser", AccountManager.getInstance().getUserInfo()
                        .getUserName());
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.bodyOut = request;
            // dotNet switches ksoap2 to the encoding that .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Registering MarshalBase64 lets byte arrays be serialized as base64 in this envelope.
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
            // The transport waits up to 20 seconds (1000 * 20 ms). A timeout surfaces as an
            // exception and ends in the failure branch.
            HttpTransportSE httpTransportSE = new HttpTransportSE("https://feedback.example/fankui/fankui.asmx?wsdl", 1000 * 20);
            httpTransportSE.debug = false;
            String result;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                // Any response body that is not a SoapObject is treated as a failed submission.
                SoapObject resultRequest = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                if (resultRequest != null) {
                    // If the SaveSuggestionResult property is missing, the default "false" is
                    // used. It contains no "id=" field, so it ends in the catch.
                    result = resultRequest.getPropertySafely("SaveSuggestionResult", "false")
                            .toString();

                    // If "id=" is missing indexOf gives -1, so idStart becomes 2; a missing ";"
                    // gives idEnd of -1 and substring throws, which the catch below turns into a
                    // failure message.
                    int idStart = result.indexOf("id=") + 3;
                    int idEnd = result.indexOf(";", idStart);

                    // For example, "id=42;" gives idStart 3, idEnd 5 and id "42", which is a
                    // success. "id=-1;" gives "-1", which is a failure.
                    String id = result.substring(idStart, idEnd);

                    if (id.trim().equalsIgnoreCase("-1")) {
                        submitSuccess = false;
                        result = "反馈提交失败！";
                    } else {
                        submitSuccess = true;
                        result = "反馈提交成功！";
                    }
                } else {
                    submitSuccess = false;
                    result = "反馈提交失败！";
                }
            } catch (Exception e) {
                submitSuccess = false;
                result = "反馈提交失败！";
                e.printStackTrace();
            }
            return result;
        }


        protected void showResult(String result) {
            Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            // The screen closes only on success, so after a failure the typed text stays for
            // another try.
            if (submitSuccess) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }

    }

}
