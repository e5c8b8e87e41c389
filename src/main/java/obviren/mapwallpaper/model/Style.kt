/*
 * Style record; isPaid checks whether the text before the first comma in its id is among
 * ProductIds' ids.
 */
package obviren.mapwallpaper.model

// for Firebase Database
data class Style (
    val id: String = "",
    val name: String = ""
) {
    val isPaid: Boolean
        get() = ProductIds.getProductIds().contains(source())

    fun source() = id.split(",").getOrElse(0) { "" }
}
