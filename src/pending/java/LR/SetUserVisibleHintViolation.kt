/*
 * Records an attempt to set a fragment's user visible hint, keeping the requested value and naming
 * both the value and the fragment in the message.
 */
package LR

import androidx.fragment.app.Fragment

internal class SetUserVisibleHintViolation(fragment: Fragment, val userVisibleHint: Boolean) : ViolationBase(fragment, "Attempting to set user visible hint to ${userVisibleHint} for fragment $fragment")
