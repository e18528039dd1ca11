package core2.maz.com.core2.data.api.responsemodel

/**
 * One row of the download actions sheet: its title and its action code (0 play, 1 trailer,
 * 2 details, 3 pause, 4 start or resume, 5 delete, 6 delete a series' episodes, 7 close).
 */
class DownloadActionItemModel(val title: String, val action: Int)
