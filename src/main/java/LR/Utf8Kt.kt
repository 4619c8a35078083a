package LR

/** Converts a String to a UTF-8 byte array. */
fun String.asUtf8ToByteArray(): ByteArray = toByteArray(Charsets.UTF_8)

/** Converts a UTF-8 byte array back to String. */
fun ByteArray.toUtf8String(): String = String(this, Charsets.UTF_8)
