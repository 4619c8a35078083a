/*
 * Base for violations reported against a specific fragment, passing the fragment and a message to
 * ViolationBase.
 */
package LR

import androidx.fragment.app.Fragment

abstract class FragmentViolation(fragment: Fragment, message: String) : ViolationBase(fragment, message)
