package core2.maz.com.core2.data.api.responsemodel

/** A download's size and the bytes fetched so far. */
class DownloadingDetailsModel(var fileSize: Long = 0, var progress: Long = 0)
