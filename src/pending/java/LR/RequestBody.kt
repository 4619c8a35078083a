/*
 * Carries a media type that starts as MediaPicker.DefaultMediaType. The Builder collects the type
 * and copies it onto a new instance in build.
 */
package LR

import app.reminder.MediaPicker.MediaType

class RequestBody
{
    var mediaType: MediaType = MediaPicker.DefaultMediaType

    class Builder() {
        private var mediaType: MediaType = MediaPicker.DefaultMediaType

        fun build(): RequestBody {
            return RequestBody().also {
                it.mediaType = this.mediaType
            }
        }

        /**
         * Returning the builder lets setMediaType and build be chained.
         */
        fun setMediaType(mediaType: MediaType): Builder {
            this.mediaType = mediaType
            return this
        }
    }
}
