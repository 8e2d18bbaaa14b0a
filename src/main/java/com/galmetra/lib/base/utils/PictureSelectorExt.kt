package com.galmetra.lib.base.utils

import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/**
 * The gallery's media type for a web page's accept types: images or videos alone, else both.
 */
fun Array<String>.openGalleryChooseMode(): Int {
    val image = any { it.startsWith("image") }
    val video = any { it.startsWith("video") }
    return when {
        image && !video -> SelectMimeType.ofImage()
        video && !image -> SelectMimeType.ofVideo()
        else -> SelectMimeType.ofAll()
    }
}

/**
 * Opens the system gallery; mediaChooseMode true picks one file, false several. The chosen files'
 * paths go to onResultCallback.
 */
fun AppCompatActivity.pictureSelector(
    acceptTypes: Int,
    mediaChooseMode: Boolean,
    onResultCallback: (List<String>) -> Unit,
    onCancelCallback: () -> Unit,
) {
    PictureSelector.create(this)
        .openSystemGallery(acceptTypes)
        .setSelectionMode(if (mediaChooseMode) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
        .forSystemResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>) =
                onResultCallback(result.map { it.realPath })

            override fun onCancel() = onCancelCallback()
        })
}
