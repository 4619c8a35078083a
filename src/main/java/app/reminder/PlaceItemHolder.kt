package app.reminder

class PlaceItemHolder(val placeItemValue: PlaceItemValue, var enabled: Boolean = false)
