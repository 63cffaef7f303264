/*
 * Login screen that restores the saved login, password and test-server choice, shows the installed
 * app version, and sends the entered credentials to ServerApi.login. The test-server switch keeps
 * MainBase and ServerApi in step, and onCreate applies it before any login can be attempted.
 * Keyboard actions move focus from the login field to the password field and then submit the form.
 * A successful login removes sent tasks, stores the credentials and opens HomeActivity. An
 * unsuccessful one stores empty credentials, so nothing is prefilled on the next start.
 */
package su.lanleto.maxgroup.supervisor.activities.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.ColumnData;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.DataOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.RowCustomListAdapter;
import su.lanleto.maxgroup.supervisor.activities.home.HomeActivity;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.ReportSkuItem;
import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends CommonActivity {

    public static int i = 0;

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private TextView mVersion;
    private Switch sw_testServ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sw_testServ = findViewById(R.id.sw_testServ);
        // Each toggle both saves the choice in MainBase and switches ServerApi's target, so the
        // two never disagree.
        sw_testServ.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainBase.testServerChecked(sw_testServ.isChecked());
                ServerApi.setServer(sw_testServ.isChecked());
            }
        });
        // The listener is already attached at this point. Restoring the saved value therefore
        // fires it when the value differs from the switch's current state, and the listener writes
        // the same value back.
        sw_testServ.setChecked(MainBase.testServer());
        // setChecked does not call the listener when the state is unchanged, so the server is also
        // set directly to cover that case.
        ServerApi.setServer(sw_testServ.isChecked());

        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);

        mPasswordView = (EditText) findViewById(R.id.password);
        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Next on the login field hands focus to the password field. Returning
                // false leaves the event unconsumed, so the keyboard's default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    mPasswordView.requestFocus();
                    return false;
                }
                return false;
            }
        });
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Next on the password field submits the form, the same as pressing the
                // sign-in button.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    attemptLogin();
                    return false;
                }
                return false;
            }
        });

        //заполняем имя и пароль, если они сохранены
        String login = MainBase.getLogin();
        String password = MainBase.getPassword();

        // After an unsuccessful login both values were saved as empty strings, so in that case the
        // fields start blank.
        mEmailView.setText(login);
        mPasswordView.setText(password);

        //заполняем версию приложения
        String version;
        // The version name comes from the package manager. If the lookup fails, "???" is shown
        // instead.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "???";
        }
        Log.v("version", version);

        mVersion = (TextView) findViewById(R.id.tv_version);
        mVersion.setText("Версия: " + version);
    }

//******************************************************************************************************
//***********  EVENTS *********************************************************************************

    @Override
    public void onBackPressed() {
        // back press is ignored on the login screen
    }

//******************************************************************************************************
//***********  METHODS ********************************************************************************

    public void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        final String email = mEmailView.getText().toString();
        // Both values are captured as finals, so the asynchronous completion callback saves
        // exactly what was submitted even if the user edits the fields meanwhile.
        final String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // Reached only for a non-empty password that fails isPasswordValid. An empty password
            // skips this check and is sent to the server as it is.
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that the email is not empty.
        if (TextUtils.isEmpty(email)) {
            // This check runs second, so when both fields fail, focusView ends on the login field
            // and focus goes there.
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The request completes asynchronously. Only __success picks the branch; __message and
            // __authFailed are not read here.
            ServerApi.login(email, password, new ServerApi.API_complete() {
                @Override
                public void complete(Boolean __success, String __message, boolean __authFailed) {
                    if (__success) {
                        //после входа в систему нужно удалить все отпраленные задания (без результатов) чтобы их подтянуть с сервера обратно.
                        NewTask.removeAllSentTasks();

                        // Credentials are stored only after the server accepts them, so the values
                        // prefilled on the next start are ones that worked.
                        MainBase.savePassword(password);
                        MainBase.saveLogin(email);
                        CommonActivity.showActivity(HomeActivity.class);
                    } else {
                        // Any unsuccessful result overwrites the stored login and password with
                        // empty strings.
                        MainBase.savePassword("");
                        MainBase.saveLogin("");
                    }
                }
            });
        }
    }

    private boolean isPasswordValid(String password) {
        // The password must be longer than four characters: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }

    /**
     * Builds a report list from five generated ReportSkuItem rows with ids 0 to 4 and shows it
     * through CustomList with a two-column header. Every callback is empty, so presses in that
     * list trigger nothing from here.
     */
    private void showSkuReport_test() {
        //test
        List<ReportSkuItem> skuItemList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ReportSkuItem reportSkuItem = new ReportSkuItem();
            reportSkuItem.Id = i;
            reportSkuItem.name = "HAYAT FСледственный комитет России возбудил уголовное дело по факту 345YTDневыплаты заработной платы строителям космодрома «Восточный», сообщает пресс-служба ведомства.";
            skuItemList.add(reportSkuItem);

        }
        DataOfCustomList newDataOfCustomList = new DataOfCustomList();

        newDataOfCustomList.listOfObjects = skuItemList;     // список объектов через интерфейс ObjectOfCustomList
        newDataOfCustomList.resultOfCustomList = new ResultOfCustomList() { // нужно реализовать по необходимости
            @Override
            public void buttonContinuePress() {

            }

            @Override
            public void buttonOnItemPress(ObjectOfCustomList __item, RowCustomListAdapter __RowCustomListAdapter) {

            }

            @Override
            public void buttonBackPress() {

            }

            @Override
            public void itemSelected(final ObjectOfCustomList __item, final RowCustomListAdapter __RowCustomListAdapter) {

            }
        };
        newDataOfCustomList.title = "Отчет";
        newDataOfCustomList.typeOfCustomList = 0;

        newDataOfCustomList.showHeader = true;

        // title - заголовки
        List<ColumnData> columnDatas = new ArrayList<>();
        ColumnData columnData = new ColumnData();
        columnData.title = "SKU";
        columnData.width = 420;
        columnDatas.add(columnData);

        ColumnData columnData2 = new ColumnData();
        columnData2.title = "кол.";
        columnData2.width = 70;
        columnDatas.add(columnData2);

        newDataOfCustomList.columnDatas = columnDatas;

        CustomList.show(newDataOfCustomList);
    }

}
