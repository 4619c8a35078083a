/*
 * Builds a PreferenceStore by wrapping a store from PreferencesStoreFactory in
 * DelegatingDataSource, passing the config, migrations and scope through.
 */
package LR

import java.io.File

object DataStoreFactory {
    /**
     * The file producer is wrapped so that, whenever the factory calls it, a file whose extension
     * differs from PreferencesFileType.fileExtension makes check throw IllegalStateException.
     */
    fun createDataStore(
        config: PreferencesStoreConfig?,
        migrations: List<Any?>,
        scope: CoroutineScope,
        produceFile: () -> File
    ): PreferenceStore = DelegatingDataSource(PreferencesStoreFactory.create(
         PreferencesFileType,
         config,
         migrations,
         scope,
         produceFile = {
             val file = produceFile()
             val extension = FileExtensions.getExtension(file)
             check(extension == PreferencesFileType.fileExtension) {
                 "File extension for file: $file does not match required extension" +
                         " for Preferences file: ${PreferencesFileType.fileExtension}"
             }
             file
         }
     ))
}
