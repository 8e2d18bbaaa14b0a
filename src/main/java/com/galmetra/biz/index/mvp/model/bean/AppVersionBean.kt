/*
 * The answer of the update check: the newest version name, its release notes, the download url and
 * whether the upgrade is forced.
 */
package com.galmetra.biz.index.mvp.model.bean

data class AppVersionBean(
    val version: String,
    val releaseNotes: String,
    val url: String,
    val forceUpgrade: Boolean
)
