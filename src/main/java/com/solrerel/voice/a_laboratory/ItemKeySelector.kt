package com.solrerel.voice.a_laboratory

/**
 * The key is the value itself, so an item keeps its identity only while its value is unchanged.
 */
object ItemKeySelector : ((Int, Int) -> Any) {
    override operator fun invoke(index: Int, item: Int): Any {
        // Assuming each item in
        // your list is unique
        return item
    }
}
