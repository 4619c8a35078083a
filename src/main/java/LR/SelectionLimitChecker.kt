package LR

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.welrolix.LifeReminders.R

/** How many contacts one reminder may have: a few without a donation, any number with one. */
object SelectionLimitChecker {
    const val FREE_LIMIT = 5

    /** Whether one more contact may join the selectedCount ones; if not, says why. */
    @JvmStatic
    fun checkLimit(context: Context, fragmentManager: FragmentManager, selectedCount: Int): Boolean {
        // selectedCount counts contacts already chosen. With FREE_LIMIT 5, counts 0 to 4 may add
        // one more, so a fifth joins but a sixth needs a donation.
        if (selectedCount < FREE_LIMIT || DonateChecker.isDonateUnlocked(context)) return true
        ConfirmSnackbar.create(-1, R.string.lblSmsMaxFree, 0).show(fragmentManager, null)
        return false
    }
}
