package com.weltavel.appmarket.bean

/**
 * The CalculationCount reply; its id is sent back with the next upload.
 */
class UploadResultEntity {
    var id: Int = 0
}
