/*
 * Declares a callback told which fragment attached to which fragment manager.
 */
package LR;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentAttachListener {

    void onAttachFragment(FragmentManager fragmentManager, Fragment fragment);
}
