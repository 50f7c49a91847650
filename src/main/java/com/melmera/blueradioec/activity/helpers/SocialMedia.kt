/*
 * Lists social and web destinations. Each is paired with an address string, which getUrl returns
 * unchanged.
 */
package com.melmera.blueradioec.activity.helpers

enum class SocialMedia(private val url: String) {
    Instagram("https://www.instagram.com/example_station/"),
    Facebook("https://www.facebook.com/example_station/"),
    Spotify("https://open.spotify.com/show/0000000000000000000000"),
    TiktokWeb("https://www.tiktok.com/@example_station/"),
    TiktokApp("https://vm.tiktok.com/example_station"),
    Web("https://www.station.example"),
    /**
     * This entry alone lacks an https scheme, unlike YoutubeWeb.
     */
    YoutubeId("vnd.youtube.com/channel/UC0000000000000000000000"),
    YoutubeWeb("https://youtube.com/channel/UC0000000000000000000000");

    fun getUrl() = url
}
