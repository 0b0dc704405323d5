/*
 * Room data-access interface over cache_table that inserts, updates and clears records, counts
 * them by status, and reads them ordered by number. The not-uploaded queries return rows whose
 * status is 0 or 2.
 */
package com.syrafen.kangbaitest.ksf.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface RecordItemDao {

    /**
     * 插入新数据
     */
    @Insert
    fun insert(item: RecordItem): Long

    /**
     * 清空表
     */
    @Query("DELETE FROM cache_table")
    fun clearItems(): Int

    /**
     * Counts only status 1 rows; status 0 rows show up only in findCount.
     */
    @Query("SELECT count(*) FROM cache_table where status=1")
    fun findSuccessResultCount(): Long

    @Query("SELECT count(*) FROM cache_table where status=2")
    fun findFailResultCount(): Long

    @Query("SELECT count(*) FROM cache_table")
    fun findCount(): Long

    /**
     * 获取所有记录
     */
    @Query("SELECT * FROM cache_table ORDER BY number DESC")
    fun getAllItems(): List<RecordItem>

    /**
     * Returns up to 20 rows, highest number first.
     */
    @Query("SELECT * FROM cache_table ORDER BY number DESC LIMIT 20")
    fun getTop20Items(): List<RecordItem>

    /**
     * 更新记录
     */
    @Update
    fun updateItem(item: RecordItem)

    /**
     * Takes the single status 0 or 2 row with the highest number, while the list query below
     * returns all such rows in ascending order.
     */
    @Query("SELECT * FROM cache_table where status=0 or status=2 ORDER BY number desc limit 1 ")
    fun getUnuploadedItem():RecordItem

    @Query("SELECT * FROM cache_table where status=0 or status=2 ORDER BY number ")
    fun getAllUnUploadItems():List<RecordItem>


}
