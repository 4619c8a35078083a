/*
 * Runs the sync settings screen: it shows the stored user profile and the reminder and category
 * counts, and handles Google sign-in and sign-out. Signing in follows a chain. The button launches
 * the Google picker, and the returned intent is read on a background dispatcher. The account is
 * then exchanged with Firebase, posted to the sync server, and the returned user is saved. A sync
 * is queued and the profile photo is downloaded before the activity finishes. One shared
 * progressDialog is opened when the picker result arrives, and whichever step ends the chain
 * dismisses it. onCreate must run setupSignIn before onStart, startSignIn or onStop, because they
 * dereference mGoogleApiClient, mFirebaseAuth and mAuthStateListener with !!.
 */
package com.welrolix.LifeReminders.UI

import LR.ActivitySyncParamsBinding
import LR.AppDispatchers
import LR.ErrorReporter
import LR.IntentPassThroughContract
import LR.ReminderDatabase
import LR.StorageState
import LR.SyncHttpHelper
import LR.ThemeHelper
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.SyncIntentServiceWorker
import com.welrolix.LifeReminders.Utils.Core.UserEntry
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import pub.devrel.easypermissions.EasyPermissions
import org.json.JSONObject
import org.json.JSONTokener
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException

/**
 * The intent action captured in onCreate picks the layout: a login-only card, or the count cards
 * with their background count load.
 */
class SyncParamsActivity : BaseSnackActivity() {

    companion object {

        /**
         * Private so it cannot be reassigned from outside; other code reads it only through the
         * read-only tag property.
         */
        private var logTag: String = "IN_APP_SYNC"

        val tag: String
            get() = logTag

        /**
         * Parses the whole response body as one JSON object. Any failure is logged and reported,
         * and the method returns null, so callers treat null as "no usable data". For example, a
         * body of "[1]" or plain text returns null, while "{}" returns an empty object.
         */
        fun getSuccessData(context: Context, response: String): JSONObject? {
            try {
                Log.d(logTag, "getSuccessData string to tokenize=> " + response)
                val jsonObject = JSONObject(JSONTokener(response))
                Log.d(logTag, "getSuccessData JSONObject=> " + jsonObject)
                return jsonObject
            } catch (e: Exception) {
                Log.d(logTag, "getSuccessData error: " + e.localizedMessage)
                ErrorReporter.report(context, e)
            }
            return null
        }

        /**
         * Writes the full stack trace at error level, unlike the debug-level logging used
         * elsewhere in this class.
         */
        private fun logException(e: Throwable) {
            Log.e(logTag, Log.getStackTraceString(e))
        }
    }

    /**
     * Built in setupSignIn. startSignIn, the sign-out handler and onStop all use it with !!, so
     * any of them running before onCreate would throw.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Set back to 0 when either Play services dialog closes, and written to the saved-state bundle
     * under "sign_in_progress".
     */
    private var signInProgress: Int = 0
    /**
     * Read by onCreateDialog to choose between the Play services resolution dialog and the plain
     * alert; it starts at 0.
     */
    private var playServicesErrorCode: Int = 0
    private var savedEmail: String? = null
    private var savedFullName: String? = null
    /**
     * Null until showUserInfo first runs; after that it mirrors whether the stored UserEntry
     * reports a login.
     */
    private var isSignedIn: Boolean? = null
    /**
     * Compared in updateSignInViews against the login action string to decide which cards are
     * visible.
     */
    private var action: String? = null
    private var mFirebaseAuth: FirebaseAuth? = null
    private var mAuthStateListener: FirebaseAuth.AuthStateListener? = null
    /**
     * All four counts are written on the background dispatcher by updateCounts; each "Extra" value
     * holds the unsynced part of the matching total.
     */
    private var reminderCount: Long = 0
    private var reminderExtraCount: Long = 0
    private var categoryCount: Long = 0
    private var categoryExtraCount: Long = 0

    // Zmienna, która przechowuje instancję powiązania
    private lateinit var activitySyncParamsBinding: ActivitySyncParamsBinding

    /**
     * Registered as a field initializer so registration happens before the activity starts. The
     * result's data is forwarded whatever the result code is, and null data is filtered out in
     * handleSignInIntentDispatch.
     */
    private val activityResultLauncher =
        registerForActivityResult(IntentPassThroughContract()) { result ->
            handleSignInIntentDispatch(result.data)
        }

    /**
     * A null intent, for example after the picker returns no data, does nothing: no progress
     * dialog appears and the UI is left as it was. The catch only covers starting the coroutine;
     * handleSignInIntent has its own catch.
     */
    private fun handleSignInIntentDispatch(data: Intent?) {
        if (data != null) {
            try {
                CoroutineScope(AppDispatchers.main).launch {
                    handleSignInIntent(data)
                }
            } catch (e: Exception) {
                ErrorReporter.report(this, e)
            }
        }
    }

    private suspend fun handleSignInIntent(data: Intent) {
        // Opened on the main thread before the switch to background work. The dialog stays up
        // across the Firebase and server steps until one of them dismisses it.
        progressDialog = ProgressDialog.show(
            this,
            "Please wait...",
            "Checking Auth settings...",
            true
        )
        try {
            // processSignInResult starts on the background dispatcher and switches back to main
            // itself when it needs to close the dialog.
            withContext(AppDispatchers.background()) {
                processSignInResult(data)
            }
        } catch (e: Exception) {
            ErrorReporter.report(this, e)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before the layout is inflated so the inflated views pick it up.
        setTheme(ThemeHelper.themeFor(applicationContext))
        activitySyncParamsBinding = ActivitySyncParamsBinding.inflate(layoutInflater)
        setContentView(activitySyncParamsBinding.root)
        ThemeHelper.apply(this, window.decorView, false)
        val intent = intent
        action = intent.action
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.title = "Sync Parameters"

        // The sign-in view starts disabled and follows the switch: checking it enables sign-in,
        // unchecking it disables sign-in again.
        activitySyncParamsBinding.signInView.isEnabled = false
        activitySyncParamsBinding.syncSwitch.setOnCheckedChangeListener { _, isChecked ->
            activitySyncParamsBinding.signInView.isEnabled = isChecked
        }
        // setupSignIn must come last in onCreate, because it creates the Google client and the
        // auth listener that onStart dereferences.
        showUserInfo()
        updateSignInViews()
        setupSignIn()
    }

    /**
     * Shared by onCreate, onStart and the sign-out callback to redraw the profile card from the
     * UserEntry stored in preferences.
     */
    private fun showUserInfo() {
        val entry = UserEntry()
        entry.loadFromPreferences(this)
        if (entry.isLoggedIn()) {
            activitySyncParamsBinding.profileView.visibility = View.VISIBLE
            activitySyncParamsBinding.statusText.text = entry.getStatusText()
            activitySyncParamsBinding.profileView.text = entry.getProfileText()
            isSignedIn = true
            // The file checked here is the one downloadPhoto writes, so a photo appears after a
            // completed sign-in and reopening of the screen.
            if (StorageState.hasFile(applicationContext)) {
                val uri = Uri.fromFile(StorageState.getFile(applicationContext))
                activitySyncParamsBinding.profileImage.setImageURI(uri)
            } else {
                // no downloaded photo yet, fall back to the bundled image
                activitySyncParamsBinding.profileImage.setImageResource(2131231003)
            }
        } else {
            activitySyncParamsBinding.profileView.visibility = View.GONE
            isSignedIn = false
        }
    }

    private fun updateSignInViews() {
        // With the login action, only cardC is shown and no counts are loaded. Any other action,
        // including none, shows cardA and cardB and starts the asynchronous count update.
        val isLoginAction = action == "com.welrolix.LifeReminders.ACTION_SYNC_LOGIN"
        if (isLoginAction) {

            activitySyncParamsBinding.cardA.visibility = View.GONE
            activitySyncParamsBinding.cardB.visibility = View.GONE
            activitySyncParamsBinding.cardC.visibility = View.VISIBLE

        } else {
            activitySyncParamsBinding.cardA.visibility = View.VISIBLE
            activitySyncParamsBinding.cardB.visibility = View.VISIBLE
            activitySyncParamsBinding.cardC.visibility = View.GONE
            launchCountsUpdate()
        }
    }

    /**
     * Button visibility comes from the stored UserEntry, not from the current Firebase user.
     */
    private fun setupSignIn() {
        val user = UserEntry()
        user.loadFromPreferences(applicationContext)
        if (user.isLoggedIn()) {
            activitySyncParamsBinding.signOutButton.visibility = View.VISIBLE
            activitySyncParamsBinding.signInView.visibility = View.GONE
        } else {
            activitySyncParamsBinding.signInView.visibility = View.VISIBLE
            activitySyncParamsBinding.signOutButton.visibility = View.GONE
        }

        // The ID token requested with the web client id is what firebaseAuthWithGoogle turns into
        // a Firebase credential and what signInToServer sends. requestEmail fills in acct.email.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            // connection failures are ignored
            .enableAutoManage(this) { }
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()

        // Sign In
        activitySyncParamsBinding.signInView.setOnClickListener { startSignIn() }
        // Firebase sign-out happens at once, while Google sign-out completes asynchronously. Only
        // its result callback clears the stored user, resets the database sync flags, resets the
        // controls and closes the screen.
        activitySyncParamsBinding.signOutButton.setOnClickListener { _ ->
            FirebaseAuth.getInstance().signOut()
            Auth.GoogleSignInApi.signOut(mGoogleApiClient!!)
                .setResultCallback {
                    activitySyncParamsBinding.signInView.visibility = View.VISIBLE
                    activitySyncParamsBinding.signOutButton.visibility = View.GONE

                    val entry = UserEntry()

                    // Preferences are cleared before showUserInfo, so that call sees a logged-out
                    // user and hides the profile card.
                    entry.clearPreferences(applicationContext)

                    showUserInfo()

                    val database = ReminderDatabase.instance
                    // Runs after the stored user is cleared and before the activity finishes.
                    database.resetSyncFlags(this)
                    resetSignInUi()
                    finish()
                }
        }

        mFirebaseAuth = FirebaseAuth.getInstance()

        // The listener ignores the FirebaseAuth it is given and re-reads the stored UserEntry. A
        // Firebase sign-in alone therefore does not swap the buttons until signInToServer has
        // saved a logged-in user.
        mAuthStateListener = FirebaseAuth.AuthStateListener {
            val userInside = UserEntry()
            userInside.loadFromPreferences(applicationContext)
            if (userInside.isLoggedIn()) {
                activitySyncParamsBinding.signInView.visibility = View.GONE
                activitySyncParamsBinding.signOutButton.visibility = View.VISIBLE
            } else {
                activitySyncParamsBinding.signInView.visibility = View.VISIBLE
                activitySyncParamsBinding.signOutButton.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no items; only the Up button
     * acts.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * The home (Up) item closes the screen; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles dialog id 0 only; other ids fall through to super. A user-resolvable code gets the
     * Play services dialog, whose last argument runs when that dialog is cancelled. Any other code
     * gets an alert whose Close button performs the same reset of signInProgress, status text and
     * profile card.
     */
    override fun onCreateDialog(id: Int): Dialog {
        if (id == 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesErrorCode)) {
                return GoogleApiAvailability.getInstance().getErrorDialog(
                    this, playServicesErrorCode, 0
                ) { dialog ->
                    signInProgress = 0
                    activitySyncParamsBinding.statusText.setText(R.string.status_login_signed_out)
                    activitySyncParamsBinding.profileView.visibility =
                        View.INVISIBLE
                }!!
            } else {
                return AlertDialog.Builder(this)
                    .setMessage(R.string.play_services_error)
                    .setPositiveButton(R.string.bnClose) { _, _ ->
                        Log.d(logTag, "Google Play services error could not be " + "resolved: " + playServicesErrorCode)
                        signInProgress = 0
                        activitySyncParamsBinding.statusText.setText(R.string.status_login_signed_out)
                        activitySyncParamsBinding.profileView.visibility = View.INVISIBLE
                    }
                    .create()
            }
        }
        return super.onCreateDialog(id)
    }


    /**
     * Requires setupSignIn to have built mGoogleApiClient. The picker's result comes back through
     * activityResultLauncher.
     */
    private fun startSignIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient!!)
        activityResultLauncher.launch(signInIntent)
    }

    /**
     * Returns false on every path, both the blank-registration-id path and the final return. The
     * real outcome arrives later through the OkHttp callbacks, which save the user and finish the
     * activity.
     */
    @Throws(Exception::class)
    private fun signInToServer(
        email: String?,
        fullName: String,
        idToken: String?
    ): Boolean {
        // Without a registration id the server call is skipped entirely, so no callback runs and
        // the progress dialog is closed here.
        if (getRegistrationId().isBlank()) {
            if (!isFinishing && progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            return false
        }
        try {


            val client = SyncHttpHelper.client()

            val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

            val params = JSONObject()
            params.put("email", email)
            // Only the lowercase "ç" is replaced; for example "Françoise" becomes "Francoise", and
            // other accented letters are sent unchanged.
            params.put("fullname", fullName.replace("ç", "c"))
            params.put("id_token", idToken)
            params.put("regid", getRegistrationId())

            val strParams = params.toString()

            // Updates the dialog already opened in handleSignInIntent, so that dialog must exist
            // when this line runs.
            if (!isFinishing) {
                progressDialog!!.setMessage("Connecting to server")
            }

            val body = strParams.toRequestBody(mediaType)

            val request =
                Request.Builder().url(SyncHttpHelper.url(this, "https://api.sync-service.example/api/v1.0/users/logingooglev2"))
                    .post(body).build()

            // Created outside the callback so that onResponse can fill it and hand the same object
            // to downloadPhoto.
            val user = UserEntry()
            client.newCall(request).enqueue(object : Callback {
                // Runs on an OkHttp thread; the network error is logged and the dialog closed if
                // it is still showing.
                override fun onFailure(call: Call, e: IOException) {
                    try {
                        logException(e)
                    } catch (ex: UnsupportedEncodingException) {
                        ErrorReporter.report(this@SyncParamsActivity, ex)
                    } catch (ex: Exception) {
                        logException(ex)
                        ErrorReporter.report(this@SyncParamsActivity, ex)
                    } finally {
                        if (!isFinishing && progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                    }
                }

                // Runs on an OkHttp thread. The body is read once with string(), which consumes
                // it.
                override fun onResponse(call: Call, response: Response) {

                    try {
                        Log.wtf(tag, "signinUser onSuccess")

                        val string = response.body!!.string()

                        // The check is a plain substring match, so "error" anywhere in the body,
                        // even inside a field name, is reported. The same text is still passed to
                        // getSuccessData below.
                        if (string.contains("error")) {
                            ErrorReporter.report(
                                this@SyncParamsActivity, Exception(
                                    "Error Login in " + "to server=>$string"
                                )
                            )
                            if (progressDialog != null && progressDialog!!.isShowing) {
                                progressDialog!!.dismiss()
                            }
                        }

                        val json = getSuccessData(this@SyncParamsActivity, string)
                        if (json != null) {
                            // The user is saved to preferences only if populating it from the JSON
                            // produced a logged-in state; otherwise nothing is stored.
                            user.populateFromJson(this@SyncParamsActivity, json, true)
                            if (user.isLoggedIn()) {
                                user.saveToPreferences(applicationContext)
                                UserEntry().loadFromPreferences(
                                    applicationContext
                                )
                            }
                        }

                    } catch (e: UnsupportedEncodingException) {
                        logException(e)
                        ErrorReporter.report(this@SyncParamsActivity, e)
                    }
                    // These steps run after any response that reaches this point, whether or not a
                    // user was saved.
                    progressDialog!!.setMessage("Load existing data...")
                    SyncIntentServiceWorker.enqueueSync(applicationContext, false, true)
                    // An empty picture URL ends the flow here. Otherwise downloadPhoto takes over
                    // the dismissal and the finish.
                    if (user.getPicture().isEmpty()) {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        finish()
                        return
                    }

                    downloadPhoto(client, user)
                }
            })
        } catch (e: JSONException) {
            ErrorReporter.report(this, e)
        } catch (e: UnsupportedEncodingException) {
            ErrorReporter.report(this, e)
        } catch (e: Exception) {
            ErrorReporter.report(this, e)
        } finally {
            if (!isFinishing && progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        return false
    }

    /**
     * Downloads the user's picture URL with the same client and stores the raw bytes in the
     * StorageState file, which showUserInfo later displays. Both callbacks end by dismissing the
     * dialog and finishing the activity.
     */
    private fun downloadPhoto(
        client: OkHttpClient,
        user: UserEntry
    ) {
        val requestPhoto = Request.Builder().url(user.getPicture()).get().build()

        client.newCall(requestPhoto).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                try {
                    ErrorReporter.report(this@SyncParamsActivity, e)
                    logException(e)
                } catch (e: UnsupportedEncodingException) {
                    ErrorReporter.report(this@SyncParamsActivity, e)
                } catch (e: Exception) {
                    logException(e)
                    ErrorReporter.report(this@SyncParamsActivity, e)
                } finally {
                    progressDialog!!.dismiss()
                    finish()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val file = StorageState.getFile(applicationContext)
                    // FileOutputStream truncates any existing file, so a new download replaces the
                    // earlier photo, and the whole body is held in memory by bytes().
                    val fos = FileOutputStream(file)
                    fos.write(response.body!!.bytes())
                    fos.close()
                } catch (e: FileNotFoundException) {
                    ErrorReporter.report(this@SyncParamsActivity, e)
                    e.printStackTrace()
                } catch (e: IOException) {
                    ErrorReporter.report(this@SyncParamsActivity, e)
                    e.printStackTrace()
                }

                // Runs after both the success and the caught-error paths above, so the screen
                // closes either way.
                progressDialog!!.dismiss()
                finish()
            }
        })
    }

    /**
     * The single dialog shared by every sign-in step; it is null until the first picker result
     * arrives.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Starts on the main dispatcher; updateCounts moves the database reads to the background
     * itself.
     */
    private fun launchCountsUpdate() {
        try {
            CoroutineScope(AppDispatchers.main).launch {
                updateCounts()
            }
        } catch (e: Exception) {
            ErrorReporter.report(this, e)
        }
    }

    /**
     * Each label shows a total followed by its unsynced count in parentheses when that count is
     * non-zero. For example, 12 categories with 3 unsynced gives "12(3)", and with 0 unsynced
     * gives "12".
     */
    private suspend fun updateCounts() {
        withContext(AppDispatchers.background()) {
            val database = ReminderDatabase.instance
            reminderCount = database.countEvents(this@SyncParamsActivity)
            reminderExtraCount = database.countUnsyncedEvents(this@SyncParamsActivity)
            categoryCount = database.countCategories(this@SyncParamsActivity)
            categoryExtraCount = database.countUnsyncedCategories(this@SyncParamsActivity)
            val countText = resources.getString(
                R.string.lblCountTotalCategories,
                categoryCount.toString() + (if (categoryExtraCount.toInt() != 0) "($categoryExtraCount)" else "")
            )
            val reminderText = resources.getString(
                R.string.lblCountTotalReminder,
                reminderCount.toString() + (if (reminderExtraCount.toInt() != 0) "($reminderExtraCount)" else "")
            )
            // Switches back to the main dispatcher because view text may only be set on the UI
            // thread. nameText gets the category label and fullNameText gets the reminder label.
            withContext(AppDispatchers.main) {
                val binding = this@SyncParamsActivity.activitySyncParamsBinding
                binding.nameText.text = countText
                binding.fullNameText.text = reminderText
            }
        }
    }

    /**
     * Unchecking the switch also disables signInView through the listener set in onCreate.
     */
    private fun resetSignInUi() {
        activitySyncParamsBinding.syncSwitch.isChecked = false
        activitySyncParamsBinding.signOutButton.isEnabled = false
        activitySyncParamsBinding.statusText.setText(R.string.status_login_signed_out)
        activitySyncParamsBinding.profileView.visibility = View.INVISIBLE
    }

    /**
     * A failed result, such as the user backing out of the picker, only closes the dialog on main.
     * A successful result continues to Firebase with the signed-in account.
     */
    private suspend fun processSignInResult(data: Intent) {
        val profile = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
        if (profile!!.isSuccess) {
            val account = profile.signInAccount!!

            firebaseAuthWithGoogle(account)
        } else {
            withContext(AppDispatchers.main) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Saves signInProgress, the email and the full name. onRestoreInstanceState reads back only
     * the email and the full name.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("sign_in_progress", signInProgress)
        outState.putString("SAVED_EMAIL", savedEmail)
        outState.putString("SAVED_FULLNAME", savedFullName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedEmail = savedInstanceState.getString("SAVED_EMAIL")
        savedFullName = savedInstanceState.getString("SAVED_FULLNAME")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions, which calls the permission callbacks on this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Refreshes the profile and attaches the auth listener. Firebase invokes the listener once on
     * registration, so the buttons are re-synced with the stored user each time the screen starts.
     */
    public override fun onStart() {
        super.onStart()
        showUserInfo()
        mFirebaseAuth!!.addAuthStateListener(mAuthStateListener!!)
    }

    public override fun onStop() {
        super.onStop()
        // Disconnects only if still connected, and the listener is removed here to pair with its
        // registration in onStart.
        if (mGoogleApiClient!!.isConnected) {
            mGoogleApiClient!!.disconnect()
        }
        if (mAuthStateListener != null) {
            mFirebaseAuth!!.removeAuthStateListener(mAuthStateListener!!)
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. The complete listener is scoped to
     * this activity, so it is dropped if the activity stops first.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.id!!)

        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        mFirebaseAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                Log.d(logTag, "signInWithCredential:onComplete:" + task.isSuccessful)
                if (task.isSuccessful) {
                    try {
                        val idToken = acct.idToken
                        val fullName = acct.displayName
                        val email = acct.email

                        // A null displayName throws here and is caught and reported, so the server
                        // call is skipped.
                        signInToServer(email, fullName!!.toString(), idToken)
                    } catch (e: Exception) {
                        ErrorReporter.report(this, e)
                    }
                }
                // If sign in fails, display a message to the user. If sign in succeeds
                // the auth state listener will be notified and logic to handle the
                // signed in user can be handled in the listener.

                if (!task.isSuccessful) {
                    // Failure shows a toast and closes the progress dialog opened earlier.
                    if (!isFinishing && progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                    }
                    Toast.makeText(
                        this@SyncParamsActivity, "Authentication failed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
    }
}
