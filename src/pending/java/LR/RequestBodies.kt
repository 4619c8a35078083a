package LR

object RequestBodies {
    /**
     * Builds a [RequestBody] for the given media type.
     */
    @JvmStatic
    fun emptyRequestBody(mediaType: MediaPicker.MediaType): RequestBody {
        // Only the media type is set on the builder; no content is added.
        return RequestBody.Builder().setMediaType(mediaType).build()
    }
}
