/*
 * Mutable holder for one video's metadata, download progress and local file path, with every field
 * defaulting to zero or null.
 */
package com.facebook.video.downloader.model

class Video {
    var id: Long = 0
    var type = 0
    var title: String? = null
    var size: Long = 0
    var url: String? = null
    var currentSize = 0
    var cover: String? = null
    var duration: Long = 0
    var durationStr: String? = null
    var filePath: String? = null
}
