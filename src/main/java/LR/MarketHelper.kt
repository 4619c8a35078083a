package LR

import android.content.Context
import android.content.Intent
import android.net.Uri

/** The app's page in the store. */
object MarketHelper {
    @JvmStatic
    fun openStore(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
