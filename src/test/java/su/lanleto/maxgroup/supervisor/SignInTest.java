/*
 * Robolectric tests of signing in and of the session rules, driven through AppDriver's helpers
 * against its server object, whose logged request paths the tests read back. Most tests launch the
 * login activity, type into its fields, tap the button and follow the next started activity, and
 * they read stored credentials through MainBase. The session tests end the server's sessions and
 * check which requests follow a 401. The last test reads response envelopes through JSONParser
 * directly.
 */
package su.lanleto.maxgroup.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import su.lanleto.maxgroup.supervisor.activities.home.HomeActivity;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;
import su.lanleto.maxgroup.supervisor.base.JSONParser;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;

public class SignInTest extends AppDriver {
    /** The right credentials are saved, sent local tasks go, and the home screen opens. */
    @Test
    public void signInSavesCredentialsAndOpensHome() throws Exception {
        LoginActivity login = launch();
        // A task with status 1 and a real photo file stands for one already sent; after sign-in it
        // is expected to be gone from the status-1 list and its photo deleted.
        NewTask sent = new NewTask();
        sent.text = "sent";
        File photo = new File(login.getFilesDir(), "sent.png");
        assertTrue(photo.createNewFile());
        sent.pathToPhoto = photo.getPath();
        sent.status = 1;
        sent.createRecordInBase();
        // A task left at its default status is expected to be the one status-0 task that survives
        // sign-in.
        NewTask unsent = new NewTask();
        unsent.text = "unsent";
        unsent.createRecordInBase();

        type(login, R.id.email, LOGIN);
        type(login, R.id.password, PASSWORD);
        click(R.id.email_sign_in_button);
        assertTrue(followTo(HomeActivity.class) instanceof HomeActivity);
        assertEquals(LOGIN, MainBase.getLogin());
        assertEquals(PASSWORD, MainBase.getPassword());
        // ShadowLog holds everything written to the Android log during the test, so this asserts
        // that the password text reached no log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(PASSWORD)));
        assertEquals(0, NewTask.getNewTasks((byte) 1).size());
        assertEquals(1, NewTask.getNewTasks((byte) 0).size());
        // Removing a sent task also removes its photo file from disk.
        assertFalse(photo.exists());
    }

    /** Empty login and short password stop before any request; a refusal wipes the credentials. */
    @Test
    public void signInChecksFieldsAndShowsRefusal() {
        LoginActivity login = launch();
        // Empty fields must stop at validation; the later check that the server saw no request
        // covers both this attempt and the short-password one.
        type(login, R.id.email, "");
        type(login, R.id.password, "");
        click(R.id.email_sign_in_button);
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());
        type(login, R.id.email, LOGIN);
        type(login, R.id.password, "abcd");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertTrue(server.requests.isEmpty());

        // Valid credentials are stored first so the test shows that a refused sign-in clears them,
        // not merely that nothing was saved.
        MainBase.saveLogin(LOGIN);
        MainBase.savePassword(PASSWORD);
        type(login, R.id.password, "wrong-password");
        click(R.id.email_sign_in_button);
        // waitFor polls because the refusal's toast and the cleared login are not yet in place
        // when the click returns.
        waitFor(() -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> MainBase.getLogin().isEmpty());
        assertEquals("", MainBase.getPassword());
        // After a refusal no activity may have been started.
        assertNull(nextStartedClass());
    }

    /** The switch is stored, comes back on the next start, and requests go to the test server. */
    @Test
    public void testServerSwitchIsKeptAndUsed() {
        LoginActivity login = launch();
        ((Switch) login.findViewById(R.id.sw_testServ)).setChecked(true);
        assertTrue(MainBase.testServer());
        // A fresh launch must read the stored choice back into the switch.
        login = launch();
        assertTrue(((Switch) login.findViewById(R.id.sw_testServ)).isChecked());
        type(login, R.id.email, LOGIN);
        type(login, R.id.password, PASSWORD);
        click(R.id.email_sign_in_button);
        followTo(HomeActivity.class);
        // With the switch on, the sign-in request goes under the /test prefix, and it is the only
        // request the server sees.
        assertEquals(Arrays.asList("/test/api/login/"), server.requests);
    }

    /** A 401 with a token held signs in again and replays the request once. */
    @Test
    public void expiredSessionIsRenewedAndRequestReplayed() {
        openSelectMerch();
        // After endSessions, the token the app holds is expected to draw a 401.
        server.endSessions();
        // Clearing the log leaves only the requests caused by the tap below.
        server.requests.clear();
        click(R.id.ET_selectMerch);
        dialogWith("Мерчендайзер");
        // Expected order: the refused request, one sign-in with the saved credentials, then the
        // same request again, which succeeds because the merchandiser dialog opens.
        assertEquals(Arrays.asList("/api/user/select/", "/api/login/", "/api/user/select/"), server.requests);
    }

    /** With no saved credentials, or when signing in again fails, a 401 opens the login screen. */
    @Test
    public void expiredSessionWithoutValidCredentialsOpensLogin() {
        openSelectMerch();
        // An empty saved login leaves nothing to sign in again with, so the 401 must lead straight
        // to the login screen.
        MainBase.saveLogin("");
        server.endSessions();
        click(R.id.ET_selectMerch);
        followTo(LoginActivity.class);
        // The log was not cleared in this half, so only paths ending in user/select/ are counted;
        // a count of one means the refused request was not replayed.
        assertEquals(1, server.requests.stream().filter(p -> p.endsWith("user/select/")).count());

        openSelectMerch();
        // A changed stored password makes the renewed sign-in fail, so there is one login attempt,
        // no replay, and then the login screen.
        MainBase.savePassword("changed-password");
        server.endSessions();
        server.requests.clear();
        click(R.id.ET_selectMerch);
        assertTrue(followTo(LoginActivity.class) instanceof LoginActivity);
        assertEquals(Arrays.asList("/api/user/select/", "/api/login/"), server.requests);
    }

    /** The envelope rules the requests rest on: unreadable bodies and server errors become error statuses. */
    @Test
    public void envelopeErrorsAreRead() throws Exception {
        // A body that is not JSON, such as an HTML page, must still yield an object, flagged as an
        // error and carrying an empty result array, so callers need no separate branch for a parse
        // failure.
        JSONObject broken = JSONParser.stringToJson("<html>");
        assertTrue(JSONParser.statusIsError(broken));
        assertEquals(0, broken.getJSONArray("result").length());
        // On an error status, the numeric code and the message come from the status object, and no
        // token is returned.
        JSONObject refused = new JSONObject("{\"status\":{\"code\":\"error\",\"error\":401,\"message\":\"нет\"}}");
        assertEquals(401, JSONParser.getCodeErrorFromJSON(refused));
        assertEquals("нет", JSONParser.getErrorFromJSON(refused));
        assertNull(JSONParser.getAuthCodeFromJSON(refused));
        // When the status code is ok, the error field is ignored and read as 0, and the token
        // comes from the result array.
        JSONObject ok = new JSONObject("{\"status\":{\"code\":\"ok\",\"error\":401},\"result\":[{\"token\":\"t\"}]}");
        assertEquals(0, JSONParser.getCodeErrorFromJSON(ok));
        assertEquals("t", JSONParser.getAuthCodeFromJSON(ok));
    }
}
