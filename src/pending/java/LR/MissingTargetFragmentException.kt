/*
 * Reports a fragment violation raised when a target fragment is requested from the given fragment.
 */
package LR

import androidx.fragment.app.Fragment

class MissingTargetFragmentException(fragment: Fragment) : FragmentViolation(
    fragment,
    "Attempting to get target fragment from fragment $fragment"
) {

}
