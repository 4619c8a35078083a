/*
 * Receives broadcasts and only prints each intent's action to standard output, where a null action
 * makes the !! throw.
 */
package LR

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ActionLogReceiver : BroadcastReceiver() {
    companion object{
        const val SENT_ACTION = "le.sms.est.bien.envoyer"
    }

    override fun onReceive(context: Context, intent: Intent) {
        println("${intent.action!!} GOT THE INTENT AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")

    }

}
