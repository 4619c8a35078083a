/*
 * Builds a GenerationalKey from a GenerationalId's component and generation plus the given index.
 */
package LR

fun toGenerationalKey(generationalId: GenerationalId, index: Int): GenerationalKey =
    GenerationalKey(generationalId.componentId, generationalId.generation, index)
