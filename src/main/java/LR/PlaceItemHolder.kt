/*
 * Pairs a PlaceItemValue with a mutable enabled flag, false by default.
 */
package LR

class PlaceItemHolder(val placeItemValue: PlaceItemValue, var enabled: Boolean = false)
