package com.syrafen.kangbaitest.ksf.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One test record. status: 0 new, 1 uploaded, 2 upload failed.
 */
@Entity(tableName = "cache_table")
data class RecordItem(
    @PrimaryKey(autoGenerate = true) var number: Int = 0,
    var status: Int = 0,
    var customerCompany: String? = null,
    var cameraModel: String? = null,
    var freezerModel: String? = null,
    var imgName: String? = null,
    var sn: String? = null
)
