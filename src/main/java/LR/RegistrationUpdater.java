package LR;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.welrolix.LifeReminders.Utils.Core.UserEntry;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationUpdater {

    /**
     * Sends the new registration id to the server.
     *
     * @param context     caller context
     * @param oldRegId    previous registration id
     * @param newRegId    new registration id; nothing is sent when null or empty
     * @return response body, an empty string when nothing was sent, or the exception message on failure
     */
    public String updateRegistration(Context context, String oldRegId, String newRegId) {
        // Early exit before loading the user, so nothing is sent or persisted for a missing id.
        if (newRegId == null || newRegId.isEmpty()) {
            return "";
        }

        UserEntry user = new UserEntry();
        user.loadFromPreferences(context);

        // Without a logged-in user there are no credentials to send, so it returns an empty string
        // as if nothing were sent.
        if (!user.isLoggedIn()) {
            return "";
        }

        String email = user.getEmail();
        String apiToken = user.getApiToken();

        String authString = email + ":" + apiToken;
        // NO_WRAP keeps the encoded value on one line so the header has no line breaks.
        String encodedAuth = new String(android.util.Base64.encode(authString.getBytes(),
                android.util.Base64.NO_WRAP));

        try {
            OkHttpClient client = SyncHttpHelper.client();

            AnalyticsTracker.logEvent(context, "network", "action_http",
                    "http_update_reg_info_request", true);

            String json = buildRequestBody(email, oldRegId, newRegId);
            Logger.log("RestUpdateRegistration", "data to send : " + json);

            // Built per call; the body is always sent as UTF-8 JSON.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, json);

            Request request = new Request.Builder()
                    .url(SyncHttpHelper.url(context, "https://sync-api.example/api/v1.0/users/updateregid"))
                    .addHeader("Authorization", "Basic " + encodedAuth)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(requestBody)
                    .build();

            // Blocking call, so this must not run on the main thread; a non-2xx body is still
            // returned.
            okhttp3.Response response = client.newCall(request).execute();
            String responseData = response.body().string();

            // Persist the new registration id once the server has taken it
            if (response.isSuccessful()) {
                user.setRegistrationId(newRegId);
                user.saveToPreferences(context);
            }

            Logger.log("RestUpdateRegistration", "result  : " + responseData);

            return responseData;

        } catch (UnknownHostException e) {
            if (Preferences.isVerboseLoggingEnabled(context)) {
                ErrorReporter.report(context, e);
            }
            AnalyticsTracker.logEvent(context, "network", "action_http",
                    "unknown_host_exception", true);
            Logger.log("RestUpdateRegistration", "Exception  : " + e.getLocalizedMessage());
            return e.getLocalizedMessage();

        } catch (ConnectException e) {
            if (Preferences.isVerboseLoggingEnabled(context)) {
                ErrorReporter.report(context, e);
            }
            Logger.log("RestUpdateRegistration", "Exception  : " + e.getLocalizedMessage());
            AnalyticsTracker.logEvent(context, "network", "action_http",
                    "connect_exception", true);
            return e.getLocalizedMessage();

        } catch (MalformedURLException e) {
            ErrorReporter.report(context, e);
            Logger.log("RestUpdateRegistration", "Exception  : " + e.getLocalizedMessage());
            return e.getLocalizedMessage();

        } catch (IOException e) {
            AnalyticsTracker.logEvent(context, "network", "action_http",
                    "file_not_found_exception", true);
            if (Preferences.isVerboseLoggingEnabled(context)) {
                ErrorReporter.report(context, e);
            }
            Logger.log("RestUpdateRegistration", "Exception  : " + e.getLocalizedMessage());
            return e.getLocalizedMessage();

        } catch (Exception e) {
            ErrorReporter.report(context, e);
            // This runs on a background thread, so the toast is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "Error during sync : " + e.getMessage(), Toast.LENGTH_LONG).show());
            Logger.log("RestUpdateRegistration", "Exception  : " + e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }

    /**
     * Null ids remove the key instead of sending a JSON null.
     */
    public final String buildRequestBody(String email, String oldRegId, String newRegId) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("email", email);
        jsonBody.put("reg_id_old", oldRegId);
        jsonBody.put("reg_id_new", newRegId);
        return jsonBody.toString();
    }
}
