package LR

/** A stored sound: its label and its ringtone URI. */
data class SoundSetting(val label: String, val uri: String)
