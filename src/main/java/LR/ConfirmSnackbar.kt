/*
 * Builds an AlertDialog from resource ids kept in the fragment's arguments. create stores the
 * title, message and type ids, and onCreateDialog reads them back when the dialog is made. Each
 * button press goes to the callback given through setCallback, if one is set.
 */
package LR

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A confirmation dialog: an optional title, a message, and confirm / cancel buttons that report to
 * the callback. Type 1 asks yes / no, type 0 OK / cancel.
 */
class ConfirmSnackbar : DialogFragment() {
    interface Callback {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Not kept in the arguments, so a fragment the system recreates has no callback until
     * setCallback is called again.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Any type other than 1 gives OK / cancel.
        val yesNo = args.getInt("type") == 1
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(args.getInt("message"))
            .setPositiveButton(if (yesNo) android.R.string.yes else android.R.string.ok) { _, _ -> callback?.onConfirm() }
            .setNegativeButton(if (yesNo) android.R.string.no else android.R.string.cancel) { _, _ -> callback?.onCancel() }
        val title = args.getInt("title")
        // Passing -1 as titleRes to create leaves the dialog without a title.
        if (title != -1) builder.setTitle(title)
        return builder.create()
    }

    companion object {
        @JvmStatic
        fun create(titleRes: Int, messageRes: Int, type: Int): ConfirmSnackbar {
            val fragment = ConfirmSnackbar()
            val args = Bundle()
            args.putInt("title", titleRes)
            args.putInt("message", messageRes)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
