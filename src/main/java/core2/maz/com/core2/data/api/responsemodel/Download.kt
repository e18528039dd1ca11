package core2.maz.com.core2.data.api.responsemodel

/** The feed's "download" settings: dark palette of the downloads screens, play overlay on rows. */
class Download {
    var isDarkTheme = false
    var showPlayIcon = false
}
