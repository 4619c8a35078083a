/*
 * Declares a source that builds one item from a Context and returns a raw List of items.
 */
package LR;

import android.content.Context;

import java.util.List;

public interface ItemSource {

    Object createItem(Context context);

    List getItems();
}
