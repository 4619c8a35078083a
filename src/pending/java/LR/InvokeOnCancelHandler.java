/*
 * Adapts a one-argument function into a cancel handler. invoke casts its argument to Throwable,
 * passes it through onCancelled to the stored function, and returns Unit; toString shows the
 * function's class and this object's address.
 */
package LR;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InvokeOnCancelHandler extends JobCancelHandler {
        public final Function1 onCancel;

        public InvokeOnCancelHandler(Function1 onCancel) {
            this.onCancel = onCancel;
        }

        @Override
        public void onCancelled(Throwable cause) {
            this.onCancel.invoke(cause);
        }

        @Override
        public Object invoke(Object p1) {
            // An argument that isn't a Throwable throws ClassCastException; null passes through to
            // the function.
            onCancelled((Throwable) p1);
            return Unit.INSTANCE;
        }

        public String toString() {
            StringBuilder closeBracket = new StringBuilder();
            return closeBracket.append("InvokeOnCancel[" + DebugStrings.classSimpleName(this.onCancel) + '@' + DebugStrings.hexAddress(this)).append("]").toString();
        }
    }
