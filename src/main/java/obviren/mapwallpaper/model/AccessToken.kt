package obviren.mapwallpaper.model

// for Firebase Database
data class AccessToken (
        val id: String = "",
        val value: String = "")
