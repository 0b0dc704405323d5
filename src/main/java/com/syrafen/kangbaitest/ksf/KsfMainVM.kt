/*
 * Runs the device test cycle through KsfBuz and keeps the latest saved records for the UI.
 * Heartbeat events from EventBus update the online flag and can start test() on their own. test()
 * runs doBuz on IO under a fresh UUID image name and keeps the returned sn, then sets the result
 * flag and emits the image name. afterCheck() then stamps a RecordItem with these values, inserts
 * it and reloads the records. The afterCheck flag and startEnableLiveData are shared by both steps
 * and block a new test until the record is saved or the test fails.
 */
package com.syrafen.kangbaitest.ksf

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.orhanobut.logger.Logger
import com.syrafen.kangbaitest.MApp
import com.syrafen.kangbaitest.ksf.db.AppDatabase
import com.syrafen.kangbaitest.ksf.db.RecordItem
import com.syrafen.kangbaitest.util.EventBus
import com.syrafen.kangbaitest.util.LDEvent
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KsfMainVM: ViewModel() {

    private val ksfBuz = KsfBuz()

    val heartBeatLiveData = MutableLiveData<Boolean>(false)

    val startEnableLiveData = MutableLiveData<Boolean>(true)

    /**
     * Set to 1 when test() has its image and back to 0 in afterCheck().
     */
    val resultEnableLiveData = MutableLiveData<Int>(0)

    val imgDoneEventLd = MutableLiveData<LDEvent<String>>()

    val errorEventLd = MutableLiveData<LDEvent<Exception>>()

    var auto = false
    private var sn: String? = null

    /**
     * Replaced as a whole on Main before itemEventLd gets the total row count, so observers should
     * read items when that event arrives.
     */
    val items = ArrayList<RecordItem>()

    val itemEventLd = MutableLiveData<LDEvent<Long>>()

    var currentFreezeType = "冰红茶700冷暖型-单门"

    var imgName: String? = null
        private set

    init {
        ksfBuz.open()
        // Both handlers use the tag "KSFVM", so the single unRegister call in onCleared removes
        // both.
        EventBus.register("KSFVM", Dispatchers.Main, HeartBeatEvent::class.java) {
            heartBeatLiveData.value = it.online
            autoCheck(it.online)
        }
        EventBus.register("KSFVM", Dispatchers.Main, RefreshTopDataEvent::class.java) {
            refreshTop20Data()
        }
        viewModelScope.launch(Dispatchers.IO) {
            val count = AppDatabase.getDatabase(MApp.app).recordDao().findCount()
            val list = AppDatabase.getDatabase(MApp.app).recordDao().getTop20Items()
            withContext(Dispatchers.Main) {
                items.clear()
                items.addAll(list)
                itemEventLd.value = LDEvent(count)
            }
        }
    }

    private var lastOfflineCount = 0

    /**
     * False from the start of test() until afterCheck() saves the record or the test fails, so
     * heartbeats cannot start a second test meanwhile.
     */
    private var afterCheck = true

    // Starts a test automatically once the device is back online after at least 6 missed heartbeats
    private fun autoCheck(online: Boolean) {
        // Counts offline heartbeats since the last online one; for example, six offline beats then
        // an online one gives 6, which starts a test when auto is set and afterCheck is true, and
        // the count then resets to 0.
        if (!online) {
            lastOfflineCount += 1
        }

        if (auto) {
            if (afterCheck) {
                if (lastOfflineCount >= 6) {
                    if (online) {
                        Logger.t("HHHH").d("in heartBeat")
                        test()
                    }
                }
            }
        }
        if (online) {
            lastOfflineCount = 0
        }
    }

    private var lastOfflineConsumed = false

    fun hb(isStart: Boolean) {
        if (isStart) {
            ksfBuz.sendHeartBeat()
        } else {
            ksfBuz.stopHeartBeat()
        }
    }

    fun test() {
        afterCheck = false
        startEnableLiveData.value = false

        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            // A failed test frees start and automatic tests again, as a saved record does.
            afterCheck = true
            startEnableLiveData.postValue(true)
            errorEventLd.postValue(LDEvent(throwable as? Exception ?: Exception(throwable)))
        }
        viewModelScope.launch(exceptionHandler) {
            // Cleared first, so an sn from an earlier test is not kept once a new test begins.
            sn = null
            withContext(Dispatchers.IO) {
                val name = "${UUID.randomUUID()}.jpg"
                // Stored before doBuz so afterCheck can copy the same name into the record.
                imgName = name
                sn = ksfBuz.doBuz(name)
                name
            }
            Logger.d("vm sn:$sn")
            // After withContext the coroutine is back on viewModelScope's Main dispatcher, so
            // setValue is used.
            resultEnableLiveData.value = 1

            imgDoneEventLd.value = LDEvent(imgName ?: "")

        }
    }

    fun afterCheck(recordItem: RecordItem = RecordItem()) {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        viewModelScope.launch(exceptionHandler) {
            recordItem.apply {
                customerCompany = "示例AI柜"
                cameraModel = "HDCAM-S1-V1.0"
                freezerModel = currentFreezeType
                imgName = this@KsfMainVM.imgName
                sn = this@KsfMainVM.sn
            }
            // Reset once copied, so calling afterCheck again without a new test stores a null
            // image name.
            imgName = null

            val (list, count) = withContext(Dispatchers.IO) {
                val dao = AppDatabase.getDatabase(MApp.app).recordDao()
                dao.insert(recordItem)
                // Read in the same IO block after the insert, so the count includes the new row.
                Pair(dao.getTop20Items(), dao.findCount())
            }

            items.clear()
            items.addAll(list)
            itemEventLd.value = LDEvent(count)
            // If the insert throws, the handler only prints the trace, so this flag stays false
            // and start stays disabled.
            afterCheck = true

            startEnableLiveData.value = true
            resultEnableLiveData.value = 0
        }
    }

    private fun refreshTop20Data() {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        viewModelScope.launch(exceptionHandler) {
            val (list, count) = withContext(Dispatchers.IO) {
                val dao = AppDatabase.getDatabase(MApp.app).recordDao()
                Pair(dao.getTop20Items(), dao.findCount())
            }
            items.clear()
            items.addAll(list)
            itemEventLd.value = LDEvent(count)
        }
    }

    override fun onCleared() {
        super.onCleared()
        ksfBuz.close()
        EventBus.unRegister("KSFVM")
    }
}
